/*
 * Tests the weather and air quality screens, opened from the tools list or built directly.
 * Location is faked: CityGeocoder replaces the platform Geocoder and names whatever city locate()
 * last set, and locate() also gives the LocationManager a last network fix. pick() chooses a city
 * in the picker and checks it was saved in the "tianqi" preferences, which later wins over the
 * located city. answered() queues one probe request on the weather part's HttpClient and waits for
 * its reply, counting on the client to run requests in turn. Every screen passes through opened(),
 * so @After can take it off EventBus.
 */
package com.talratix.ytzzb.activities;

import static com.talratix.ytzzb.fragments.CommunityFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jiaodong.tianqi.KonaQiActivity;
import com.example.jiaodong.tianqi.Main2Activity;
import com.example.jiaodong.tianqi.TianQiMainActivity;
import com.example.jiaodong.tianqi.classs.LocationUtils;
import com.example.jiaodong.tianqi.http.HttpClient;
import com.example.jiaodong.tianqi.http.HttpHandler;
import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.fragments.ToolsFragmentTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shadow is installed for every test in this class.
 */
@Config(shadows = WeatherTest.CityGeocoder.class)
public class WeatherTest extends AppCase {

    /** The platform geocoder: names the city set by the test for any fix. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static and shared by all tests; a null city gives an Address with no locality.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality(city);
            return Collections.singletonList(a);
        }
    }

    /**
     * JUnit makes a new instance for each test, so this list holds only that test's screens.
     */
    final List<Activity> opened = new ArrayList<>();

    @Before
    public void noCity() {
        // LocationUtils.cityName is static, so a city found in one test would otherwise carry into
        // the next.
        LocationUtils.cityName = null;
    }

    @After
    public void close() {
        // isRegistered is checked first because a screen may never have registered.
        for (Activity a : opened) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
    }

    /** The device has a network fix in this city. */
    static void locate(String city) {
        CityGeocoder.city = city;
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // The coordinates are fixed; the shadow geocoder ignores them anyway.
        fix.setLatitude(37.46);
        fix.setLongitude(121.44);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    <T extends Activity> T opened(T a) {
        opened.add(a);
        return a;
    }

    <T extends Activity> T tool(int position, Class<T> cls) throws Exception {
        // Positions 9 and 11 of the tools list open the weather and air quality screens in the
        // tests below.
        ToolsFragmentTest.openTools().performItemClick(null, position, position);
        return opened(follow(cls));
    }

    /** Picks a city in the picker that the screen's city label opens. */
    static void pick(Activity screen, String city) {
        screen.findViewById(R.id.dizhi).performClick();
        Main2Activity picker = follow(Main2Activity.class);
        ListView list = picker.findViewById(R.id.city_list);
        // Every row is compared with the wanted name; if none matches nothing is clicked, and the
        // picker-finished assertion fails.
        for (int i = 0; i < list.getCount(); i++) if (city.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        assertTrue(picker.isFinishing());
        assertEquals(city, prefs("tianqi").getString("DiZhi", null));
    }

    /** Waits until the weather part's requests so far have answered (its client runs them in turn). */
    static void answered() throws Exception {
        boolean[] done = {false};
        // The handler ignores the reply's content, so any answer, even a failed one, sets the
        // flag.
        HttpClient.getInstance(null).get("http://apicloud.mob.com/environment/query", null, new HttpHandler() {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        });
        waitFor("the requests", () -> done[0]);
    }

    static LocalDate date(int plus) {
        // The zone is pinned, so the expected dates do not depend on the machine's default zone.
        return LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(plus);
    }

    static String week(int plus) {
        // getValue() runs from 1 for Monday to 7 for Sunday; Wednesday gives 3, index 2, and so
        // "周三".
        return "周" + "一二三四五六日".charAt(date(plus).getDayOfWeek().getValue() - 1);
    }

    static String shown(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Each text is followed by '|', so six empty views give "||||||".
        for (int id : ids) sb.append(text(a, id)).append('|');
        return sb.toString();
    }

    static String weather(Activity a) {
        return shown(a, R.id.dizhi, R.id.weather, R.id.temperature, R.id.temperatureOne, R.id.wind, R.id.humidity);
    }

    static int icon(Activity a) {
        // getCreatedFromResId gives the resource id the drawable was made from, compared with the
        // mipmap ids.
        return shadowOf(((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    /** Row i of a screen's list, as its adapter shows it. */
    static String row(Activity a, int list, int i) {
        RecyclerView.Adapter adapter = ((RecyclerView) a.findViewById(list)).getAdapter();
        // A fresh holder of view type 0 is created and bound, so no layout is needed; the item
        // view must be a TextView.
        RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) a.findViewById(list), 0);
        adapter.bindViewHolder(holder, i);
        return ((TextView) holder.itemView).getText().toString();
    }

    @Test
    public void weatherOfTheLocatedCityThenOfAChosenOne() throws Exception {
        locate("烟台市");
        TianQiMainActivity a = tool(9, TianQiMainActivity.class);
        waitFor("烟台's weather", () -> text(a, R.id.weather).length() > 0);
        assertEquals("天气", text(a, R.id.nav_title));
        assertEquals(date(0) + " " + week(0), text(a, R.id.timeTextView));
        assertEquals("烟台市|晴|7℃|10°C / 0°C|西南风 3～4级|湿度：42%|", weather(a));
        assertEquals(R.mipmap.type_one_sunny, icon(a));
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.recycleListView)).getAdapter().getItemCount());
        // Row 0 shows 今天 where the other rows show the weekday.
        assertEquals(date(0) + "\n今天\n晴\n10°C / 0°C\n西南风 3～4级", row(a, R.id.recycleListView, 0));
        assertEquals(date(2) + "\n" + week(2) + "\n小雨\n9°C / 2°C\n北风 4～5级", row(a, R.id.recycleListView, 2));

        pick(a, "青岛");
        waitFor("青岛's weather", () -> text(a, R.id.weather).equals("小雨"));
        assertEquals("青岛|小雨|9℃|11°C / 5°C|东南风 3级|湿度：78%|", weather(a));
        assertEquals(R.mipmap.type_one_heavy_rain, icon(a));
        assertEquals(date(1) + "\n" + week(1) + "\n阴\n12°C / 6°C\n东风 2级", row(a, R.id.recycleListView, 1));
    }

    @Test
    public void airQualityOfTheLocatedCityThenOfAChosenOne() throws Exception {
        locate("济南市");
        KonaQiActivity a = tool(11, KonaQiActivity.class);
        waitFor("济南's air", () -> text(a, R.id.airQuality).length() > 0);
        assertEquals("空气质量|济南市|轻度污染|空气质量：135|PM值：102|", shown(a, R.id.nav_title, R.id.dizhi, R.id.airQuality, R.id.airQualityOne, R.id.airQualityTwo));
        // The time is checked only as an hour on the hour, since the minutes are always 00:00.
        assertTrue(text(a, R.id.timeTextView).matches(date(0) + " \\d\\d:00:00"));
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        assertEquals(date(0) + "  轻度污染  AQI:135", row(a, R.id.recycleView, 0));
        assertEquals(date(1) + "  中度污染  AQI:160", row(a, R.id.recycleView, 1));

        pick(a, "北京");
        waitFor("北京's air", () -> text(a, R.id.airQuality).equals("重度污染"));
        assertEquals("北京|重度污染|空气质量：210|PM值：165|", shown(a, R.id.dizhi, R.id.airQuality, R.id.airQualityOne, R.id.airQualityTwo));
        assertEquals(date(2) + "  优  AQI:45", row(a, R.id.recycleView, 2));
    }

    @Test
    public void noCityUntilChosenIconByWordUnknownCityAndErrorsKeepTheViews() throws Exception {
        TianQiMainActivity a = opened(Robolectric.buildActivity(TianQiMainActivity.class).setup().get());
        answered();
        // With no located and no saved city, every weather view stays empty.
        assertEquals("||||||", weather(a));
        pick(a, "北京");
        waitFor("北京's weather", () -> text(a, R.id.weather).equals("中雪"));
        // Each city's weather word selects the icon, so these picks cover several icons.
        assertEquals(R.mipmap.type_two_hail, icon(a));
        pick(a, "威海");
        waitFor("威海's weather", () -> text(a, R.id.weather).equals("多云"));
        assertEquals(R.mipmap.type_two_cloudytosunny, icon(a));
        pick(a, "济南");
        waitFor("济南's weather", () -> text(a, R.id.weather).equals("阴"));
        assertEquals(R.mipmap.type_one_cloudy, icon(a));
        pick(a, "潍坊");
        // 潍坊's weather is 阴 like 济南's before it, so waiting for the text would pass at once;
        // answered() waits for the request instead.
        answered();
        assertEquals("潍坊|阴|11℃|14°C / 4°C|南风 2级|湿度：36%|", weather(a));
        // After a failed request the city label changes but the weather view keeps the previous 阴.
        failNext("apicloud.mob.com/v1/weather/query");
        pick(a, "烟台");
        answered();
        assertEquals("烟台|阴|", shown(a, R.id.dizhi, R.id.weather));

        // The saved city wins over the located one.
        locate("青岛市");
        // The saved 烟台 wins over the located 青岛 on a new screen.
        TianQiMainActivity again = opened(Robolectric.buildActivity(TianQiMainActivity.class).setup().get());
        waitFor("烟台's weather", () -> text(again, R.id.weather).equals("晴"));
        assertEquals("烟台", text(again, R.id.dizhi));

        failNext("apicloud.mob.com/environment/query");
        KonaQiActivity air = opened(Robolectric.buildActivity(KonaQiActivity.class).setup().get());
        answered();
        // With the air request failing, the saved city is shown and the air quality view stays
        // empty.
        assertEquals("烟台||", shown(air, R.id.dizhi, R.id.airQuality));
        pick(air, "威海");
        waitFor("威海's air", () -> text(air, R.id.airQuality).equals("优"));
    }
}
