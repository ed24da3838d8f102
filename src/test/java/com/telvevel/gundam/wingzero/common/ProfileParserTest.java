/*
 * Parses the bundled assets/profile.xml with ProfileParser for a given model and checks the
 * version, resource paths and alert messages it yields, including the fallback text
 * MessageProvider gives for an unlisted code. A model the profile does not match makes the
 * constructor throw ProfileNotMatchException.
 */
package com.telvevel.gundam.wingzero.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telvevel.gundam.wingzero.common.exception.ProfileNotMatchException;

import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ProfileParser parse(String model) throws Exception {
        // The stream is closed as soon as the constructor returns, so the parser must read
        // everything it needs while it is being built.
        try (InputStream profile = context.getAssets().open("profile.xml")) {
            return new ProfileParser(context, model, profile);
        }
    }

    @Test
    public void readsTheBundledProfileWithItsPrefixesAndMessages() throws Exception {
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR")); // its capital of i is dotted
        ProfileParser parser;
        try {
            parser = parse("m900");
        } finally {
            // The phone's locale is restored even if parsing throws, so other tests are not run in
            // Turkish.
            Locale.setDefault(phone);
        }

        assertEquals("1.0", parser.getProfileVersion());
        assertEquals("./meta_data.zip", parser.getProfileResourceUrl());
        assertEquals("images/robot.png", parser.getRobotMainPictureUrl());
        // Errors are keyed by their code. Code 302 carries a text, and its fault location has an
        // image and an x of 200.
        AlertMsg bumper = parser.getErrorMsgs().get(302);
        assertEquals("The left bumper is stuck.", bumper.getDescText());
        assertEquals("images/bumper.png", bumper.getFaultLocationList().get(0).getImagePath());
        assertEquals(200, bumper.getFaultLocationList().get(0).getX());
        assertEquals(AlertMsg.TYPE.WARNING, parser.getWarningMsgs().get(8).getType());
        MessageProvider messages = new MessageProvider(parser, context);
        assertEquals("The dust bin is full.", messages.getWarningMsg(4).getDescText());
        // Code 999 is not in the profile, so MessageProvider builds "Unknown error: " followed by
        // the code.
        assertEquals("Unknown error: 999", messages.getErrorMsg(999).getDescText());
    }

    @Test(expected = ProfileNotMatchException.class)
    public void refusesTheProfileForAnotherModel() throws Exception {
        parse("X100");
    }
}
