/*
 * Runs Bonnus against one RewardsApiServer that serves the whole class. The server keeps its users
 * across tests, so each test uses its own partner user id. The shared Listener puts every answer
 * into one queue. answer() polls that queue and idles the main looper in between, because the SDK
 * delivers its answers there. Lambdas that add a "second screen" tag check that the listener
 * passed to the latest call receives the answer.
 */
package mx.garveVo.bonnuslabs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mx.garveVo.bonnuslabs.data.model.Model;
import rewardsapi.RewardsApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bonnus as an app calls it, against the rewards API stand-in. Bonnus is a process-wide singleton
 * that keeps the first initialization's context, and terminateSdk is final: so every test shares
 * one context, and the terminateSdk test runs last. A second screen's listener tags its answers.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonnusTest {
    /**
     * The server keeps the Authorization header sent at /init as the user's token. storeUser
     * writes this same value, so its triggers are not refused with 401.
     */
    private static final String TOKEN = "partner-token";
    /**
     * The status expected on success. The failure cases expect "NO Response" with a null result.
     */
    private static final String OK = "OK Response";
    /**
     * Milliseconds to wait for an answer that should come.
     */
    private static final long TIMEOUT = 10000;

    private static RewardsApiServer server;
    /** Every answer, as {result, status}. */
    private static final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    private static final Listener listener = new Listener();
    /** The running test's application, which Robolectric makes anew for each test. */
    private static final Context context = new ContextWrapper(null) {
        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            // The application is looked up on every call, so each test reads its own fresh
            // preferences and not those of the first test.
            return RuntimeEnvironment.getApplication().getSharedPreferences(name, mode);
        }
    };

    /**
     * One object serves all three callback types, so every answer lands in the same queue, in
     * arrival order.
     */
    private static class Listener implements Bonnus.OnGarveVoInitResponse, Bonnus.OnGarveVoMomentResponse,
            Bonnus.OnGarveVoListResponse {
        @Override
        public void initializeResponse(Object result, String status) {
            answers.add(new Object[]{result, status});
        }

        @Override
        public void momentResponse(Object result, String status) {
            answers.add(new Object[]{result, status});
        }

        @Override
        public void listResponse(Object result, String status) {
            answers.add(new Object[]{result, status});
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port. The property is set before any test calls Bonnus.
        server = new RewardsApiServer(0);
        System.setProperty("bonnus.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The next answer, idling the main looper until it comes; null if none comes in time. */
    private static Object[] answer(long timeoutMillis) throws InterruptedException {
        // Each pass waits 10 ms for an answer and then runs the looper's queued tasks. If the
        // deadline passes with nothing polled, the result is null.
        long end = System.currentTimeMillis() + timeoutMillis;
        Object[] answer;
        while ((answer = answers.poll(10, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    /** Initializes a user with a name and an email, and gives the user id that it answers. */
    private static String initialize(String partnerUserId, boolean shouldEncrypt) throws InterruptedException {
        Hashtable<String, String> userData = new Hashtable<>();
        userData.put("name", "Ana");
        userData.put("email", "ana@example.com");
        // answer[0] is turned into a string because the result can come as a number (compare the
        // Long.valueOf check further down).
        Bonnus.getInstance().requestInitialize(partnerUserId, userData, TOKEN, context, shouldEncrypt, listener);
        Object[] answer = answer(TIMEOUT);
        assertEquals(OK, answer[1]);
        return answer[0].toString();
    }

    /** Stores a user id and the token as an earlier process would have. */
    private static void storeUser(String userId) {
        // commit writes at once, so the entries are present before the next SDK call reads them.
        context.getSharedPreferences("garveVo.preferences", Context.MODE_PRIVATE).edit()
                .putString("bonnusUserID", userId).putString("bonnusPartnerToken", TOKEN).commit();
    }

    @Test
    public void earlyReturnsSendNothing() throws Exception {
        // None of the calls below may reach the server or a listener. Each one has an empty or
        // null id, token or context, or comes when no user id is stored.
        int requests = server.requests();
        Bonnus bonnus = Bonnus.getInstance();
        bonnus.requestInitialize("", null, TOKEN, context, false, listener);
        bonnus.requestInitialize("partner-early", null, "", context, false, listener);
        bonnus.requestInitialize("partner-early", null, TOKEN, null, false, listener);
        // The running test's application is new and has no stored user id, so these two calls are
        // expected to do nothing.
        bonnus.sendMoment("signup", context, listener);
        bonnus.requestRewards(true, context, listener);
        storeUser("1");
        bonnus.sendMoment("", context, listener);
        bonnus.sendMoment("signup", null, listener);
        bonnus.requestRewards(true, null, listener);
        // 500 ms of silence counts as no answer.
        assertNull(answer(500));
        assertEquals(requests, server.requests());
    }

    @Test
    public void encryptedFieldsReachTheServerAsRsaBlocks() throws Exception {
        initialize("partner-encrypted", true);
        JsonObject data = server.userData("partner-encrypted");
        // Decoding as basic Base64 gives 256 bytes, one RSA block, and not the plain name.
        assertEquals(256, Base64.getDecoder().decode(data.get("name").getAsString()).length);
        // The user data never had a city, yet the server stored "" for it. So a missing field is
        // expected to go out as an empty string.
        assertEquals("", data.get("city").getAsString());
    }

    @Test
    public void getUserIdIsEmptyBeforeInitializationAndNullWithoutContext() {
        // Nothing is stored in a fresh application, so the id is "". Without a context the
        // expected result is null.
        assertEquals("", Bonnus.getInstance().getUserId(context));
        assertNull(Bonnus.getInstance().getUserId(null));
    }

    @Test
    public void requestInitializeStoresTheUserIdAndSendsPlainFields() throws Exception {
        String userId = initialize("partner-plain", false);
        assertEquals(userId, Bonnus.getInstance().getUserId(context));
        JsonObject data = server.userData("partner-plain");
        assertEquals("Ana", data.get("name").getAsString());
        assertEquals("", data.get("city").getAsString());
        // The same partner id again, with no user data and a different token. The server keeps the
        // same user and id but replaces the stored token with "new-token". The sendMoment after
        // this passes only if the new token is sent, because /trigger answers 401 when the header
        // does not match.
        Bonnus.getInstance().requestInitialize("partner-plain", null, "new-token", context, false,
                (result, status) -> answers.add(new Object[]{result, status, "second screen"}));
        // The result here is a Long, so the string id from initialize is converted before
        // comparing.
        assertArrayEquals(new Object[]{Long.valueOf(userId), OK, "second screen"}, answer(TIMEOUT));
        Bonnus.getInstance().sendMoment("signup", context, listener);
        assertEquals(OK, answer(TIMEOUT)[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestRewardsGivesAUrlOrTheList() throws Exception {
        String userId = initialize("partner-rewards", false);
        // Earns the reward for "signup", so the list requested below holds exactly that one item.
        Bonnus.getInstance().sendMoment("signup", context, listener);
        answer(TIMEOUT);
        Bonnus.getInstance().requestRewards(true, context, listener);
        // The server's URL branch answers baseUrl + "rewards/" + userId.
        assertArrayEquals(new Object[]{server.baseUrl() + "rewards/" + userId, OK}, answer(TIMEOUT));
        Bonnus.getInstance().requestRewards(false, context,
                (result, status) -> answers.add(new Object[]{result, status, "second screen"}));
        Object[] answer = answer(TIMEOUT);
        assertEquals(OK, answer[1]);
        assertEquals("second screen", answer[2]);
        // With false, the result is expected to be the parsed list of earned rewards. The cast is
        // unchecked.
        List<Model.ListItem> rewards = (List<Model.ListItem>) answer[0];
        assertEquals(1, rewards.size());
        assertEquals("signup", rewards.get(0).getName());
        assertEquals(userId, rewards.get(0).getUserId());
    }

    @Test
    public void sendMomentRewardsOnlyTheFirstTriggerOfAnAlias() throws Exception {
        String userId = initialize("partner-moments", false);
        // A first trigger answers a URL ending in "/rewards/<userId>/<rewardCount>". Only the
        // prefix is checked because rewardCount is shared by every user and test on this server.
        Bonnus.getInstance().sendMoment("first-purchase", context, listener);
        Object[] answer = answer(TIMEOUT);
        assertEquals(OK, answer[1]);
        assertTrue(answer[0].toString().startsWith(server.baseUrl() + "rewards/" + userId + "/"));
        Bonnus.getInstance().sendMoment("first-purchase", context,
                (result, status) -> answers.add(new Object[]{result, status, "second screen"}));
        // The second trigger of the same alias makes the server's count 2, so it answers an empty
        // URL and no new reward.
        assertArrayEquals(new Object[]{"", OK, "second screen"}, answer(TIMEOUT));
    }

    @Test
    public void storedIdUnknownToTheServerGetsNoResponse() throws Exception {
        // 999999 is beyond the server's user list, so /trigger and /list answer 404. Both calls
        // are expected to give a null result with "NO Response".
        storeUser("999999");
        Bonnus.getInstance().sendMoment("signup", context, listener);
        assertArrayEquals(new Object[]{null, "NO Response"}, answer(TIMEOUT));
        Bonnus.getInstance().requestRewards(false, context, listener);
        assertArrayEquals(new Object[]{null, "NO Response"}, answer(TIMEOUT));
    }

    /** Runs last, by its name: nothing reaches a listener after terminateSdk. */
    @Test
    public void terminateSdkStopsAnswersReachingTheListener() throws Exception {
        initialize("partner-terminate", false);
        Bonnus.getInstance().terminateSdk();
        // Counted after terminateSdk. The two calls below must still reach the server, which makes
        // requests + 2, but no answer may reach the listener within 1 s.
        int requests = server.requests();
        Bonnus.getInstance().sendMoment("signup", context, listener);
        Bonnus.getInstance().requestRewards(false, context, listener);
        assertNull(answer(1000));
        assertEquals(requests + 2, server.requests());
    }
}
