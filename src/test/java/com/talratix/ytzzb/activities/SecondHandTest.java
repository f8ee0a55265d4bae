/*
 * Drives the second-hand goods screens end to end under Robolectric. market() stores a community,
 * opens the main screen, moves from its nearby tab into the market and waits for goods, and every
 * test starts there. The titles helpers turn an adapter's goods into one space-separated string,
 * so a whole list is checked in one assertion. photos() writes image files and pick() ticks them
 * in the photo picker and hands the picker's result back to the post form by hand. Order matters
 * throughout: log in before posting, write photos before the picker opens, and lay a screen out
 * before reading recycler or pager children.
 */
package com.talratix.ytzzb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talratix.ytzzb.AppCase;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.adapter.SecondListAdapter;
import com.talratix.ytzzb.entities.Goods;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.talratix.ytzzb.widget.photopicker.PhotoPreview;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

public class SecondHandTest extends AppCase {

    /** The nearby tab of the main screen for the stored community 华茂社区, then its second-hand "更多". */
    static SecondHandActivity market() throws Exception {
        // The community database, permissions and the stored street and community are set up
        // before MainActivity is built, so its first load already sees the community.
        installCommunityDb();
        grantPermissions();
        prefs("depart").edit().putString("shequid", "53").putString("shequ", "华茂社区")
                .putString("jiedaoid", "7").putString("jiedao", "向阳").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        View root = main.getWindow().getDecorView();
        // The goods load asynchronously, so withText returns null until a known title has been
        // drawn.
        waitFor("the nearby goods", () -> withText(root, "九成新手机") != null);
        ((View) withText(root, "二手市场").getParent()).performClick();
        SecondHandActivity market = follow(SecondHandActivity.class);
        // The fresh list loads on its own, so the method also waits for its adapter to be
        // non-empty before returning the market.
        waitFor("the fresh goods", () -> market.newListView.getAdapter().getCount() > 0);
        return market;
    }

    /**
     * Appends each item's title and a space, so items a, b, c give "a b c " with a trailing space
     * and an empty adapter gives "". Every item must be a Goods, or the cast throws.
     */
    static String titles(Adapter a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) sb.append(((Goods) a.getItem(i)).getTitle()).append(' ');
        return sb.toString();
    }

    /**
     * Does the same for the list screen's RecyclerView, reading SecondListAdapter by getItemCount
     * and getItem.
     */
    static String titles(SecondListActivity list) {
        SecondListAdapter a = (SecondListAdapter) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getItemCount(); i++) sb.append(a.getItem(i).getTitle()).append(' ');
        return sb.toString();
    }

    static SecondListActivity category(SecondHandActivity market, int position) throws Exception {
        ((AdapterView<?>) market.findViewById(R.id.gridView)).performItemClick(null, position, position);
        SecondListActivity list = follow(SecondListActivity.class);
        waitFor("the goods grid", () -> !titles(list).isEmpty());
        return list;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Measures and lays out the whole window at an exact 1080 by 1920, because a RecyclerView
        // or ViewPager creates its children only during layout and
        // findViewHolderForAdapterPosition returns null before that.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** n small PNGs in the device's Pictures folder, where the photo picker finds them. */
    static File[] photos(int n) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the folder already exists; that result is ignored.
        dir.mkdirs();
        File[] files = new File[n];
        // One 8 by 8 bitmap is written to every file, named goods0.png up to goods(n-1).png; n of
        // 0 returns an empty array. The try-with-resources closes each stream even when compress
        // fails.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            files[i] = new File(dir, "goods" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return files;
    }

    /** The post screen as the market's "+" opens it, with the typed fields and category 手机数码. */
    static SecondReleaseActivity release(SecondHandActivity market, String title, String price) {
        // The "+" opens the post form only for a logged-in user, so the caller must log in first.
        click(market, R.id.secondButton);
        SecondReleaseActivity release = follow(SecondReleaseActivity.class);
        // Opening the category chooser and then tapping its shouji view selects the category.
        release.classification.performClick();
        release.shouji.performClick();
        release.titleEdit.setText(title);
        release.briefEdit.setText("屏幕完好");
        release.moneyEdit.setText(price);
        release.nameEdit.setText("刘娜");
        release.phoneEdit.setText("13900000001");
        release.addressEdit.setText("华茂社区2号楼");
        return release;
    }

    /** Ticks the picker's photos up to the nth (the first ones are ticked already) and brings them back. */
    static void pick(SecondReleaseActivity release, int n) {
        // The clicked position equals the number of photos already chosen, which targets the cell
        // just after them; with none chosen it is cell 0.
        release.aroundpubImggrid.performItemClick(null, release.photosSelected.size(), 0);
        PhotoPicker picker = follow(PhotoPicker.class);
        // The picker's layout root is the first child of the content frame, and the photo grid is
        // the root's second child.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        AdapterView<?> grid = (AdapterView<?>) root.getChildAt(1);
        // Ticking starts at the count already chosen, so earlier photos stay ticked: with 2 chosen
        // and n of 3 only index 2 is clicked, and with n not above the count nothing is.
        for (int i = release.photosSelected.size(); i < n; i++) grid.performItemClick(null, i, i);
        click(picker, R.id.header_right_btn);
        // Robolectric does not deliver activity results itself, so the picker's result code and
        // intent are handed to the post form here.
        shadowOf(release).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void marketShowsNearbyAndFreshGoodsAndMine() throws Exception {
        SecondHandActivity market = market();
        String shown = texts(market.getWindow().getDecorView());
        // The whole shown text is the failure message, so a mismatch prints what the screen held.
        assertTrue(shown, shown.startsWith("二手交易\n我的\n向阳\n华茂社区\n搜索宝贝\n手机数码\n"));
        // Nearby: the stored community's goods from the nearby tab; fresh: everyone's, newest first.
        assertTrue(titles(market.nearListView.getAdapter()).startsWith("九成新手机 山地自行车 婴儿推车 "));
        // The nearby list leaves out a good that the fresh list below does show.
        assertFalse(titles(market.nearListView.getAdapter()).contains("按摩靠垫"));
        assertTrue(titles(market.newListView.getAdapter()).startsWith("九成新手机 按摩靠垫 山地自行车 儿童自行车 "));
        market.nearListView.performItemClick(null, 1, 1);
        // Position 1 of the nearby list is its second title, so the detail intent carries that
        // good.
        assertEquals("山地自行车", ((Goods) nextStarted().getSerializableExtra("goods")).getTitle());

        // Logged out, "我的" and "+" lead to the login.
        click(market, R.id.header_right_text);
        follow(LoginActivity.class);
        click(market, R.id.secondButton);
        follow(LoginActivity.class);

        // After login the same header button opens the user's own goods instead of the login
        // screen.
        login(2, "hongxing", "123456");
        click(market, R.id.header_right_text);
        MySecondHandActivity mine = follow(MySecondHandActivity.class);
        waitFor("my goods", () -> mine.mysecondListview.getAdapter().getCount() > 0);
        assertEquals("双门冰箱 临街店铺转让 蓝牙音箱 数码相机 ", titles(mine.mysecondListview.getAdapter()));
    }

    @Test
    public void listFiltersByCategoryKeywordAndPages() throws Exception {
        SecondListActivity list = category(market(), 0);
        assertEquals("手机数码", ((TextView) list.findViewById(R.id.whole)).getText().toString());
        assertEquals("九成新手机 平板电脑 蓝牙音箱 数码相机 ", titles(list));

        // All categories: the community's first page of 20, then the next page below it.
        click(list, R.id.whole);
        list.all.performClick();
        // split drops trailing empty strings, so "a b " splits into 2 parts and the length equals
        // the item count, here a full first page of 20.
        waitFor("all categories", () -> titles(list).split(" ").length == 20);
        ((TwinklingRefreshLayout) list.findViewById(R.id.good_refreshlayout)).startLoadMore();
        // endsWith is used because the new page is appended below the first 20 titles.
        waitFor("the second page", () -> titles(list).endsWith("数码相机 车位出租 羽毛球拍 "));

        // The search title asks for a keyword, which comes back as the filter; × clears it.
        click(list, R.id.header_title);
        SecondSearchActivity search = follow(SecondSearchActivity.class);
        assertTrue(search.getIntent().getBooleanExtra("needresult", false));
        search.keywordView.setText("儿童");
        click(search, R.id.second_search_confirm);
        // The search screen sets result code 1; the test delivers that result to the list screen
        // itself.
        assertEquals(1, shadowOf(search).getResultCode());
        shadowOf(list).receiveResult(search.getIntent(), 1, shadowOf(search).getResultIntent());
        waitFor("the keyword's goods", () -> titles(list).equals("儿童绘本一套 儿童安全座椅 "));
        assertEquals("儿童", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.header_clear).getVisibility());
        click(list, R.id.header_clear);
        // Clearing the keyword reloads the first page only, which makes the count 20 again.
        waitFor("the keyword cleared", () -> titles(list).split(" ").length == 20);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.header_clear).getVisibility());
    }

    @Test
    public void detailShowsTheGoodAndPreviewsTheTappedImage() throws Exception {
        SecondListActivity list = category(market(), 0);
        // Layout is needed first, or findViewHolderForAdapterPosition(0) returns null.
        layout(list);
        ((RecyclerView) list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        SecondDetailActivity detail = follow(SecondDetailActivity.class);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("宝贝详情\n九成新手机\n￥800\n5小时前\n#手机数码#\n联系人\n张伟\n电话\n13800000001\n"
                + "区域\n向阳-华茂社区\n用了一年，屏幕无划痕，配原装充电器。\n"));

        layout(detail);
        // The banner's first child is its ViewPager; setCurrentItem with false skips the animation
        // so page 1 is current at once.
        ViewPager pager = (ViewPager) detail.banner.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        pager.getChildAt(1).performClick();
        PhotoPreview preview = follow(PhotoPreview.class);
        // The preview title is position plus one over the count: page 1 of 3 reads "2/3".
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.header_title)).getText().toString());
        assertTrue(preview.getIntent().getStringArrayListExtra("PHOTOS").get(1).endsWith("/files/goods1_2.png"));
    }

    @Test
    public void postedGoodAppearsInTheListAndMine() throws Exception {
        // The login and the three photo files must exist before the market and the picker are
        // opened.
        login(1, "liuna", "123456");
        photos(3);
        SecondHandActivity market = market();
        SecondReleaseActivity release = release(market, "旧手机", "99.5");
        assertTrue(texts(release.getWindow().getDecorView()).contains("向阳\n华茂社区\n"));
        pick(release, 3);
        assertEquals(3, release.photosSelected.size());
        click(release, R.id.faBuBt);
        // The upload runs in the background, so the test waits until the form finishes itself.
        waitFor("the post", release::isFinishing);
        assertEquals("发布信息成功", lastToast());

        // The server's store is read back directly to check every typed field was sent.
        String mine = call("gengyun/Goods/getGoodsByUid", "uid=1&shenfen=qunzhong");
        assertTrue(mine, mine.contains("\"title\": \"旧手机\", \"info\": \"屏幕完好\", \"name\": \"刘娜\", \"tel\": \"13900000001\", "
                + "\"price\": \"99.5\", \"addr\": \"华茂社区2号楼\""));
        assertTrue(mine, mine.contains("\"shequname\": \"华茂社区\"") && mine.contains("\"img3\""));

        // The new good heads its category list, ahead of the four goods shown before.
        assertEquals("旧手机 九成新手机 平板电脑 蓝牙音箱 数码相机 ", titles(category(market, 0)));
        click(market, R.id.header_right_text);
        MySecondHandActivity my = follow(MySecondHandActivity.class);
        waitFor("my goods", () -> my.mysecondListview.getAdapter().getCount() > 0);
        assertTrue(titles(my.mysecondListview.getAdapter()).startsWith("旧手机 婴儿推车 "));
    }

    @Test
    public void postRefusesAnIncompleteFormAndReportsAFailedUpload() throws Exception {
        login(0, "zhangwei", "123456");
        File[] files = photos(3);
        SecondHandActivity market = market();
        // Empty title and price make the checks fire in order: title, price, then photos, then
        // photo count.
        SecondReleaseActivity release = release(market, "", "");
        click(release, R.id.faBuBt);
        assertEquals("请填写标题", lastToast());
        release.titleEdit.setText("旧手机");
        click(release, R.id.faBuBt);
        assertEquals("请填写价格", lastToast());
        // The price takes digits and one point with at most two decimals.
        for (char c : "12.345".toCharArray()) release.moneyEdit.getText().append(c);
        assertEquals("12.34", release.moneyEdit.getText().toString());
        // Inserting "5.6" after "12." would bring a second point, so the whole insertion is
        // refused.
        release.moneyEdit.getText().insert(3, "5.6");  // a pasted number with a point of its own
        assertEquals("12.34", release.moneyEdit.getText().toString());
        click(release, R.id.faBuBt);
        assertEquals("请选择图片", lastToast());
        pick(release, 2);
        click(release, R.id.faBuBt);
        assertEquals("请最少选择3张图片", lastToast());
        // pick keeps the two photos already chosen and ticks only the third.
        pick(release, 3);
        assertEquals(3, release.photosSelected.size());

        // A photo gone before the upload: the post fails and nothing is stored.
        assertTrue(files[0].delete() | files[1].delete() | files[2].delete());
        // The stored goods are read before the attempt, so the comparison below shows the failed
        // post stored nothing.
        String before = call("gengyun/Goods/getGoodsByUid", "uid=1&shenfen=dangyuan");
        click(release, R.id.faBuBt);
        waitFor("the failure", () -> "发布信息失败".equals(lastToast()));
        assertFalse(release.isFinishing());
        assertEquals(before, call("gengyun/Goods/getGoodsByUid", "uid=1&shenfen=dangyuan"));
    }

    @Test
    public void streetAndCommunityFilters() throws Exception {
        SecondHandActivity market = market();
        // The market's search box opens the list for the keyword in the stored community.
        market.findViewById(R.id.souSouTV).performClick();
        SecondSearchActivity search = follow(SecondSearchActivity.class);
        search.keywordView.setText("自行车");
        click(search, R.id.second_search_confirm);
        SecondListActivity list = follow(SecondListActivity.class);
        waitFor("the keyword's goods", () -> titles(list).equals("山地自行车 "));

        click(list, R.id.nearby_top_left_layout);
        // The street window is created on first use, so it is checked for null before isShowing.
        waitFor("the streets", () -> list.departWindow != null && list.departWindow.isShowing());
        ((ListView) list.departWindow.getContentView()).performItemClick(null, 2, 2);
        assertEquals("东山", ((TextView) list.findViewById(R.id.nearby_top_left_text)).getText().toString());
        assertEquals("所有社区", ((TextView) list.findViewById(R.id.nearby_top_right_text)).getText().toString());
        waitFor("the street's goods", () -> titles(list).equals("儿童自行车 "));

        // Clearing the keyword keeps the chosen street as the filter.
        click(list, R.id.header_clear);
        waitFor("the street's goods", () -> titles(list).equals("儿童自行车 空调 "));
        click(list, R.id.nearby_top_right_layout);
        waitFor("the communities", () -> list.departWindow.isShowing());
        assertEquals("海景社区", ((ShequEntity) ((ListView) list.departWindow.getContentView()).getAdapter().getItem(2)).getUsername());
        ((ListView) list.departWindow.getContentView()).performItemClick(null, 2, 2);
        // The community at position 2 has no goods, so the list ends empty.
        waitFor("an empty community", () -> titles(list).isEmpty());

        click(list, R.id.nearby_top_left_layout);
        waitFor("the streets", () -> list.departWindow.isShowing());
        ((ListView) list.departWindow.getContentView()).performItemClick(null, 0, 0);
        waitFor("every street's goods", () -> titles(list).startsWith("九成新手机 按摩靠垫 "));
        click(list, R.id.nearby_top_right_layout);
        assertEquals("请先选择街道", lastToast());
    }
}
