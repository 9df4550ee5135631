/*
 * Covers how commands from a web view reach the app and how answers go back. Commands arrive
 * either as an action name with JSON options or as a single bc: URL or JSON string;
 * CommandFactory, URLCommandParser and JSONCommandParser turn them into Command objects.
 * CommandResult serializes the answer, and JSBridge wraps it in a javascript: URL. With the
 * two-argument send, answers come back under the callback ids ok and error, and d.answer reads
 * what view 0 received for an id.
 */
package com.brightcove.android;

import static org.junit.Assert.*;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 4 and 8: the command bridge, and the commands' parsing and answers. */
@RunWith(KatamaTestRunner.class)
public class CommandBridgeTest {

    @Test
    public void routesCommandsInBothFormsAndAnswersOnTheirCallbacks() throws Exception {
        AppDriver d = new AppDriver();
        d.send(0, "CallMeBackDummy", "{}");
        assertEquals("Dummy never fails.", d.answer(0, "ok").getJSONObject("result").getString("message"));

        // The URL form is accepted with surrounding spaces and a lower-case action, and answers on
        // the success id it names, 7.
        d.send(0, " bc:callmebackdummy?successCallbackID=7&errorCallbackID=8 ");
        assertEquals("Dummy never fails.", d.answer(0, "7").getJSONObject("result").getString("message"));

        // NavigateToView without its uri option fails; the error answer carries the general code
        // and a message naming the missing option.
        d.send(0, "NavigateToView", "{}");
        JSONObject error = d.answer(0, "error").getJSONObject("result");
        assertEquals(CommandResult.ERROR_CODE_GENERAL, error.getInt(CommandResult.ERROR_CODE_KEY));
        assertTrue(error.getString(CommandResult.ERROR_MSG_KEY).contains("Can not find option: uri"));
    }

    @Test
    public void unknownOrBadCommandsAreAnsweredByNothing() {
        AppDriver d = new AppDriver();
        // An unknown action, a bare action with no callbacks, and a JSON string missing its error
        // id each produce no answer at all, so view 0 has loaded nothing.
        d.send(0, "NoSuchCommand", "{}");
        assertTrue(d.loaded(0).isEmpty());
        d.send(0, "CallMeBackDummy");
        assertTrue(d.loaded(0).isEmpty());
        d.send(0, "{\"command\": \"CallMeBackDummy\", \"successCallbackID\": \"ok\"}");
        assertTrue(d.loaded(0).isEmpty());
    }

    @Test
    public void jsonCommandsStripTheSchemeAndDefaultTheirParameters() throws Exception {
        // The bc: prefix is dropped from a JSON command's name, options default to an empty
        // object, the view index passed in, 3, is kept, and a missing option falls back to the
        // default given.
        Command c = new CommandFactory().parseCommand(
                "{\"command\": \"bc:TakePhoto\", \"successCallbackID\": \"1\", \"errorCallbackID\": \"2\"}", 3);
        assertEquals("TakePhoto", c.getAction());
        assertEquals("1", c.getSuccessCallbackId());
        assertEquals("2", c.getFailureCallbackId());
        assertEquals(0, c.getOptions().length());
        assertEquals(3, c.getViewIndex());
        assertEquals("fallback", c.getOption("missing", "fallback"));
    }

    @Test
    public void urlCommandsDecodeValuesAndKeepOnlyTheirOwnOptions() throws Exception {
        // The upper-case BC: scheme is accepted, values are percent-decoded, a key with no value
        // maps to the empty string, and both callback ids are taken out of the options.
        Command c = new URLCommandParser().parse(
                "BC:OpenURI?successCallbackID=1&errorCallbackID=2&uri=http%3A%2F%2Fa.b%2Fc%3Fd%3De&flag", 0);
        assertEquals("OpenURI", c.getAction());
        assertEquals("http://a.b/c?d=e", c.getOption("uri"));
        assertEquals("", c.getOption("flag"));
        assertFalse(c.getOptions().has(Command.SUCCESS_CALLBACK_ID));
        assertFalse(c.getOptions().has(Command.ERROR_CALLBACK_ID));
    }

    @Test
    public void urlCommandsNeedAnActionAndBothCallbackIds() throws Exception {
        URLCommandParser parser = new URLCommandParser();
        // Each of these throws IllegalArgumentException: an empty action, a missing error id, an
        // empty error id, and a scheme other than bc.
        for (String bad : new String[] { "bc:?successCallbackID=1&errorCallbackID=2",
                "bc:Go?successCallbackID=1", "bc:Go?successCallbackID=1&errorCallbackID=", "http:Go" }) {
            try {
                parser.parse(bad, 0);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A plain word that is neither a URL nor JSON makes the factory throw
            // KatamaRuntimeException instead of the parser's exception.
            new CommandFactory().parseCommand("Go", 0);
            fail();
        } catch (KatamaRuntimeException expected) {
        }
    }

    @Test(expected = JSONException.class)
    public void jsonCommandsNeedBothCallbackIds() throws Exception {
        // JSON without a successCallbackID is rejected with the JSON library's exception.
        new JSONCommandParser().parse("{\"command\": \"Go\", \"errorCallbackID\": \"2\"}", 0);
    }

    @Test
    public void resultsKeepErrorsToFailures() throws Exception {
        // A failure starts with the general code; putErrorInfoToResult replaces it, here with the
        // user-cancel code 101, and both are serialized under result as errorCode and
        // errorMessage.
        CommandResult failure = new CommandResult(false);
        assertEquals(CommandResult.ERROR_CODE_GENERAL, failure.getErrorCode());
        failure.putErrorInfoToResult(CommandResult.ERROR_CODE_USER_CANCEL, "User cancel.");
        assertEquals(101, failure.getErrorCode());
        assertEquals("User cancel.", failure.getErrorMsg());
        assertEquals("{\"result\":{\"errorCode\":101,\"errorMessage\":\"User cancel.\"}}",
                failure.serializeToJSONString());

        CommandResult success = new CommandResult();
        // A success with nothing set serializes to an empty object and refuses error data with
        // IllegalStateException.
        assertEquals("{}", success.serializeToJSONString());
        try {
            success.putErrorMessageToResult("no");
            fail();
        } catch (IllegalStateException expected) {
        }
        // Once the result is a plain string, adding a keyed value throws IllegalArgumentException.
        assertEquals("done", success.setResult("done").getResultString());
        try {
            success.putToResult("key", "value");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void answersAreBase64OfUnicodeEscapedJson() throws Exception {
        JSBridge bridge = new JSBridge();
        // The callback id goes into the call unquoted while the JSON travels as an encoded string
        // in temp; an event with no data becomes a bare trigger call.
        String js = bridge.constructCallbackDispatchJSCode("5", "{\"a\":\"é\"}");
        assertEquals("javascript:var temp = 'eyJhIjoiXHUwMGU5In0=';bc.device.callbackHandle(5, temp);", js);
        assertEquals("javascript:bc.device.trigger('viewfocus');",
                bridge.constructEventDispatchJSCode("viewfocus", null));
        // A null result still yields a quoted payload rather than none.
        assertTrue(bridge.constructCallbackDispatchJSCode("5", null).contains("'e30='"));
    }
}
