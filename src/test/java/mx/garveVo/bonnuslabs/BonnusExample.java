/*
 * Runs one pass of the SDK against a local RewardsApiServer and prints each answer with its
 * status: initialization, three moments and both kinds of reward request. Every SDK call is
 * followed by await, so the answers print one at a time and in call order. The server's base URL
 * goes into the bonnus.baseUrl property before Bonnus.getInstance is first called.
 */
package mx.garveVo.bonnuslabs;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import rewardsapi.RewardsApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: an app's use of the SDK, under Robolectric, against the rewards API
 * stand-in. Run it with: mvn -B test -Dtest=BonnusExample
 */
@RunWith(RobolectricTestRunner.class)
public class BonnusExample {
    /**
     * Starts with no permits: print releases one per answer and await takes one, so each await
     * waits for exactly one answer.
     */
    private final Semaphore answered = new Semaphore(0);

    private void print(String call, Object result, String status) {
        System.out.println(call + ": " + result + " (" + status + ")");
        answered.release();
    }

    /** Idles the main looper, where the SDK delivers its answers, until the next one comes. */
    private void await() throws InterruptedException {
        // Each pass waits 10 ms for a permit and then runs the main looper's queued tasks. The
        // 1001st failed wait throws, which gives up after roughly 10 s.
        for (int i = 0; !answered.tryAcquire(10, TimeUnit.MILLISECONDS); i++) {
            if (i == 1000) {
                throw new AssertionError("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        RewardsApiServer server = new RewardsApiServer(0);
        System.setProperty("bonnus.baseUrl", server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Bonnus bonnus = Bonnus.getInstance();

        System.out.println("getUserId before requestInitialize: \"" + bonnus.getUserId(context) + "\"");
        Hashtable<String, String> userData = new Hashtable<>();
        userData.put("name", "Ana");
        userData.put("email", "ana@example.com");
        userData.put("city", "Puebla");
        bonnus.requestInitialize("partner-42", userData, "partner-token", context, true,
                (result, status) -> print("requestInitialize", result, status));
        await();
        System.out.println("getUserId after requestInitialize: \"" + bonnus.getUserId(context) + "\"");

        Bonnus.OnGarveVoMomentResponse moment = (result, status) -> print("sendMoment", result, status);
        // The alias "first-purchase" is sent twice: the server gives a reward URL only for the
        // first trigger of an alias, and answers an empty URL for the repeat.
        for (String alias : new String[]{"first-purchase", "first-purchase", "signup"}) {
            bonnus.sendMoment(alias, context, moment);
            await();
        }
        Bonnus.OnGarveVoListResponse rewards = (result, status) -> print("requestRewards", result, status);
        // Going by BonnusTest, true answers the rewards page URL and false answers the list of
        // earned rewards.
        bonnus.requestRewards(true, context, rewards);
        await();
        bonnus.requestRewards(false, context, rewards);
        await();

        // Per BonnusTest, no listener receives anything after this call; the server is stopped
        // only after it.
        bonnus.terminateSdk();
        System.out.println("terminateSdk: observers removed");
        server.stop();
    }
}
