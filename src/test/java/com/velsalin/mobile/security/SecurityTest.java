/*
 * Tests the security helpers on fixed inputs. MobileProtector must give back each string it
 * encrypts in all three of its call forms. The Test program's printed ESA code must check out for
 * one number and fail for the next. TokenStore must find a token only under the exact number it
 * was inserted with, in an in-memory H2 database.
 */
package com.velsalin.mobile.security;

import com.velsalin.conn.ds.SimplePool;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SecurityTest {

    @Test
    public void mobileProtectorEncryptsAndDecryptsBothWays() {
        MobileProtector protector = new MobileProtector();
        String text = "2348031234567|UNITY-0123456789|a text that runs over several cipher blocks";
        // Steps n by 13 from 0, so it tries prefixes of length 0, 13, 26, 39, 52 and 65 of the
        // 74-character text, the empty string included.
        for (int n = 0; n <= text.length(); n += 13) {
            String s = text.substring(0, n);
            String des = protector.encrytData(s, "08031234");
            assertEquals(s, protector.decrytData(des, "08031234"));
            assertEquals(s, protector.decrytData(protector.encrytData(s, "key", false), "key", false));
            String tea = protector.encrytData(s, "1234", true);
            assertEquals(s, protector.decrytData(tea, "1234", true));
        }
        // In the true mode, the same text under two different keys must not give the same
        // ciphertext.
        assertNotEquals(protector.encrytData(text, "1234", true), protector.encrytData(text, "4321", true));
    }

    @Test
    public void testMainPrintsTheEsaCodeAndThatItChecksOut() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output so the program's printed lines can be parsed; the finally puts
        // the original stream back even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            com.velsalin.mobile.security.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Splitting on optional whitespace before each newline drops a carriage return, so it
        // cannot end up in the parsed code.
        String[] lines = printed.toString().trim().split("\\s*\n");
        String code = lines[0].replace("ESA:", "").trim();
        // The second printed line is the program's own check. The code is then checked again here:
        // it must pass for the same number and fail for a neighbouring one.
        assertEquals("true", lines[1].trim());
        assertTrue(new AccessEncoder().isESACodeOkay(code, "2348000000001"));
        assertFalse(new AccessEncoder().isESACodeOkay(code, "2348000000002"));
    }

    @Test
    public void tokenStoreKeepsAndFindsTokensInTheVault() throws Exception {
        // Names an in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it alive after the connection
        // below is closed, so the schema is still there for TokenStore.
        System.setProperty("simplepool.url", "jdbc:h2:mem:vault;DB_CLOSE_DELAY=-1");
        System.setProperty("simplepool.user", "sa");
        System.setProperty("simplepool.password", "");
        InputStream schema = getClass().getResourceAsStream("/e_vault.sql");
        Connection con = SimplePool.ds.getConnection();
        // The \A delimiter reads the whole script as one token; lines starting with -- are
        // stripped before it runs as a single statement.
        con.createStatement().execute(new Scanner(schema, "UTF-8").useDelimiter("\\A").next().replaceAll("--[^\n]*", ""));
        con.close();

        TokenStore store = new TokenStore();
        // insert must report one row written. The finds then need both the number and the token to
        // match.
        assertEquals(1, store.insert("2348031234567", "998877"));
        assertTrue(store.find("2348031234567", "998877"));
        assertFalse(store.find("2348031234567", "112233"));
        assertFalse(store.find("2348059876543", "998877"));
    }
}
