/*
 * Runs the app's tasks against the rule's server and checks what reaches their callbacks. run()
 * stores success arguments in results and a failure message in failure, then drains the main
 * looper so asserts can follow at once. JUnit builds a new instance for each test, so both fields
 * start null.
 */
package lanmeno.com.cocomenmerchant_android;

import static lanmeno.com.cocomenmerchant_android.MerchantServerRule.idle;
import static lanmeno.com.cocomenmerchant_android.MerchantServerRule.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import lanmeno.com.cocomenmerchant_android.model.DepositRecord;
import lanmeno.com.cocomenmerchant_android.task.BaseTask;
import lanmeno.com.cocomenmerchant_android.task.LoginTask;
import lanmeno.com.cocomenmerchant_android.task.PrizeListTask;
import lanmeno.com.cocomenmerchant_android.task.StringValueTask;
import lanmeno.com.cocomenmerchant_android.task.TaskCallback;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {
    @Rule
    public MerchantServerRule server = new MerchantServerRule();

    private Object[] results;
    private String failure;

    /**
     * A second run() in one test keeps the first one's values: neither field is cleared, only
     * overwritten.
     */
    private void run(BaseTask task) {
        task.setListener(new TaskCallback() {
            @Override
            public void onSuccess(Object... args) {
                results = args;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                failure = message;
            }
        });
        task.execute();
        idle();
    }

    @Test
    public void aRefusalAndAnHttpErrorReachOnFailure() {
        run(new StringValueTask("not-a-token"));
        assertEquals("Please log in again", failure);
        assertNull(results);

        // The server has no call by this name, so it answers 404 with an empty body, which this
        // test expects as an empty failure message.
        AppConfig.accountUrl = server.server.url() + "Unknown";
        run(new LoginTask("shop01", "cocomen01"));
        assertEquals("", failure);
        assertNull(results);
    }

    @Test
    public void prizeListSortsEveryStatusNamedRecordIntoTheLastListAndTheRestIntoTheFourth() {
        run(new PrizeListTask(logIn("shop01", "cocomen01"), "Taipei"));
        // Expected size of each of the five lists in results, by index.
        int[] sizes = {3, 0, 0, 1, 2};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], ((List<?>) results[i]).size());
        }
        assertEquals("", ((DepositRecord) ((List<?>) results[3]).get(0)).statusText);
    }
}
