/*
 * Parses a fixed buddies-goals reply with Gson and checks that getGoal finds each goal by its
 * type, matching regardless of case as the lowercase walk lookup shows. It also checks that
 * getGoal returns null for a type the buddy has no goal of.
 */
package lanvivel.commons.model.server.fitnessmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import lanvivel.commons.model.server.fitnessmodel.FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean;
import org.junit.Test;

/** The buddies' goals reply is read as the server sends it, and each buddy's goal is found by type. */
public class FitnessAcceptedCloversGoalDataTest {

    /**
     * One buddy with a sleep goal and a walk goal. Their ids, targets and progress differ, so each
     * lookup can only match its own goal.
     */
    private static final String REPLY = "{\"status\":\"OK\",\"data\":{\"buddiesGoals\":[{"
            + "\"buddy\":{\"name\":\"Ravi Kumar\",\"imageUrl\":\"http://localhost/u/7.jpg\"},"
            + "\"goals\":[{\"id\":11,\"type\":\"SLEEP\",\"target\":480,\"progress\":400},"
            + "{\"id\":12,\"type\":\"WALK\",\"target\":10000,\"progress\":4500}]}]}}";

    @Test
    public void eachBuddysGoalIsFoundByItsActivityType() {
        FitnessAcceptedCloversGoalData reply = new Gson().fromJson(REPLY, FitnessAcceptedCloversGoalData.class);

        assertEquals("OK", reply.getStatus());
        BuddiesGoalsBean buddy = reply.getData().getBuddiesGoals().get(0);
        assertEquals("Ravi Kumar", buddy.getBuddy().getName());
        assertEquals(12, buddy.getGoal("WALK").getId());
        // The lowercase type still finds the WALK goal.
        assertEquals(4500, buddy.getGoal("walk").getProgress());
        assertEquals(10000, buddy.getGoal("WALK").getTarget());
        assertEquals(480, buddy.getGoal("SLEEP").getTarget());
        // There is no RUN goal, and getGoal returns null instead of throwing.
        assertNull(buddy.getGoal("RUN"));
    }
}
