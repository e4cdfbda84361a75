package com.quavano.ui;

import android.content.Intent;

import com.quavano.ui.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SignInTest extends GatewayTestBase {

    @Test
    public void signInOpensTheDashboardWithTheCustomersAccounts() {
        Login login = start(Login.class, null);
        type(login, R.id.txt_phone_number, "08031234567");
        type(login, R.id.user_password, "Pass@123");
        click(login, R.id.submit_Login);
        Intent next = nextScreen(login);
        assertEquals(UnityMain.class.getName(), next.getComponent().getClassName());
        assertEquals("2", Util.retriveStringData(RuntimeEnvironment.getApplication(), "accSize"));
    }
}
