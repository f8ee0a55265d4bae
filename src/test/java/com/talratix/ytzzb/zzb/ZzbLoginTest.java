package com.talratix.ytzzb.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.activities.LoginActivity;
import com.talratix.zzb.activities.LogoActivity;
import com.talratix.zzb.activities.MainActivity;
import com.talratix.zzb.activities.ModifyPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZzbLoginTest extends ZzbCase {

    @Test
    public void studyTabButtonLeadsToLoginAndMain() throws Exception {
        prefs("depart").edit().putString("jiedao", "向阳").putString("jiedaoid", "7")
                .putString("shequ", "华茂社区").putString("shequid", "53").commit();
        installCommunityDb();
        com.talratix.ytzzb.activities.MainActivity app = Robolectric.buildActivity(com.talratix.ytzzb.activities.MainActivity.class).setup().get();
        click(app, "两学一做");
        waitFor("study tab", () -> app.findViewById(R.id.liangxueyizuo_start_layout) != null);
        app.findViewById(R.id.liangxueyizuo_start_layout).performClick();
        follow(LogoActivity.class);
        advance(1000);
        follow(LoginActivity.class);
        MainActivity main = main("huamao");
        assertEquals("张华", text(main, R.id.main_user_text));
        assertEquals("华茂社区党委", text(main, R.id.main_currentdepart));
        assertEquals("3", ZZBApplication.getInstance().getmUser().getId());
    }

    @Test
    public void refusedLoginsShowTheirMessage() throws Exception {
        String[][] cases = {{"", "123456", "请输入用户名"}, {"huamao", "", "请输入密码"}, {"nobody", "123456", "账号不存在"},
                {"huamao", "654321", "密码错误"}, {"dongshan", "123456", "账号被禁用"}, {"tongji", "123456", "无APP登录权限"}};
        for (String[] c : cases) {
            LoginActivity login = login(c[0], c[1]);
            waitFor(c[2], () -> c[2].equals(lastToast()));
            assertFalse(login.isFinishing());
        }
        assertEquals(null, nextStarted());
    }

    @Test
    public void defaultPasswordMustBeChangedFirst() throws Exception {
        LoginActivity login = login("qishan", "123456");
        waitFor("prompt", () -> dialogTexts().contains("系统检测到您正在使用默认密码"));
        press(DialogInterface.BUTTON_POSITIVE);
        ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
        assertEquals("123456", text(modify, R.id.modify_passwordold));
        type(modify, R.id.modify_password, "Qishan2024");
        type(modify, R.id.modify_password1, "Qishan2024");
        modify.findViewById(R.id.modify_confirm).performClick();
        waitFor("changed", () -> "密码修改成功".equals(lastToast()));
        follow(MainActivity.class);
        assertTrue(call("zzb/dologin", "username=qishan&password=Qishan2024").contains("\"defaultpass\": \"0\""));
    }
}
