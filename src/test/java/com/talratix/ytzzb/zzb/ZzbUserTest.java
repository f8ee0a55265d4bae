package com.talratix.ytzzb.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talratix.ytzzb.R;
import com.talratix.zzb.activities.LoginActivity;
import com.talratix.zzb.activities.MainActivity;
import com.talratix.zzb.activities.ModifyPasswordActivity;
import com.talratix.zzb.activities.UserActivity;

import org.junit.Test;

public class ZzbUserTest extends ZzbCase {

    static UserActivity user(MainActivity main) {
        click(main, "张华");
        return follow(UserActivity.class);
    }

    @Test
    public void userPageShowsTheAccountAndLogsOut() throws Exception {
        MainActivity main = main("huamao");
        UserActivity user = user(main);
        assertEquals("huamao 13805350003 张华 华茂社区党委", text(user, R.id.user_account) + " " + text(user, R.id.user_tel)
                + " " + text(user, R.id.user_name) + " " + text(user, R.id.user_depart));
        click(user, "退出登录");
        follow(LoginActivity.class);
        answer(main, user);
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordIsChangedOnlyWhenStrongAndRight() throws Exception {
        click(user(main("huamao")), "修改密码");
        ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
        String[][] cases = {{"", "", "", "请输入原密码"}, {"123456", "", "", "请输入新密码"}, {"123456", "Huamao2024", "", "请再次输入新密码"},
                {"123456", "Huamao2024", "Huamao2025", "两次输入的新密码不一致"},
                {"123456", "huamaodangwei", "huamaodangwei", "密码必须包含小写字母a-z,大写字母A-Z,及数字0-9，且至少10位"},
                {"123456", "Hm2024", "Hm2024", "密码必须包含小写字母a-z,大写字母A-Z,及数字0-9，且至少10位"},
                {"654321", "huamao2024", "huamao2024", "原密码错误"}, {"123456", "huamao2024", "huamao2024", "密码修改成功"},
                {"huamao2024", "huamao2024", "huamao2024", "新旧密码相同"}};
        boolean changed = false;
        for (String[] c : cases) {
            type(modify, R.id.modify_passwordold, c[0]);
            type(modify, R.id.modify_password, c[1]);
            type(modify, R.id.modify_password1, c[2]);
            click(modify, "确定");
            waitFor(c[3], () -> c[3].equals(lastToast()));
            changed |= c[3].equals("密码修改成功");
            assertEquals(changed, modify.isFinishing());
        }
        assertFalse(call("zzb/dologin", "username=huamao&password=123456").contains("success"));
        assertTrue(call("zzb/dologin", "username=huamao&password=huamao2024").contains("success"));
    }
}
