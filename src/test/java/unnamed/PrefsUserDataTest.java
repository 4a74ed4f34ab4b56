/*
 * Parses a server-style user JSON into UserDataModel and saves it with Prefs. It then checks the
 * user through the Prefs getters and through the raw JSON string kept under USER_DATA_MODEL_JSON.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import lanvivel.commons.model.server.UserDataModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The signed-in user as the server sends it is kept by Prefs as JSON under the server's field
 * names (which differ from the model's), and reads back whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsUserDataTest {

    @Test
    public void userReadsBackFromTheJsonItIsKeptAs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String fromServer = "{\"id\":\"u-7\",\"code\":\"C-42\",\"name\":\"Asha Rao\",\"mobileNumber\":\"9876543210\"}";
        Prefs.saveUserData(context, new Gson().fromJson(fromServer, UserDataModel.class));

        UserDataModel saved = Prefs.getUserData(context);
        assertEquals("Asha Rao", saved.getName());
        assertEquals("9876543210", saved.getMobileNumber());
        // getUserId is expected to take the id from the saved user, so "u-7" goes into the model
        // and comes back out.
        assertEquals("u-7", Prefs.getUserId(context));
        // The stored string must still use the server names mobileNumber and code, so that the
        // same Gson mapping can read it back.
        JSONObject stored = new JSONObject((String) PreferenceUtils.getValue(context, CloveCommonPreferenceKey.USER_DATA_MODEL_JSON, ""));
        assertEquals("9876543210", stored.getString("mobileNumber"));
        assertEquals("C-42", stored.getString("code"));
    }
}
