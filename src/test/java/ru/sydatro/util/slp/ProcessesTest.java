/*
 * Runs three processes in sequence where the middle one throws halfway. It then checks the run
 * order, each process's state afterwards and the summed progress.
 */
package ru.sydatro.util.slp;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProcessesTest {

    /**
     * Static and shared, so names accumulate in the order actualRun is entered across all Step
     * instances.
     */
    static final List<String> ran = new ArrayList<String>();

    static class Step extends AbstractSLProcess {
        final int steps;
        final boolean fails;
        int done;
        Step(String name, int steps, boolean fails) { super(name); this.steps = steps; this.fails = fails; }
        protected int getActualMaximumProgress() { return steps; }
        protected int getActualCurrentProgress() { return done; }
        /**
         * Advances half the steps, then throws if fails is set, so a broken step keeps partial
         * progress.
         */
        protected void actualRun() throws Exception {
            ran.add(getName());
            while (done < steps / 2)
                step();
            if (fails) throw new IllegalStateException("broken");
            while (done < steps)
                step();
        }
        void step() {
            done++;
            fireSLProcessEvent(new SLProcessEvent(this, 1));
        }
    }

    @Test
    public void sequenceRunsInOrderStopsAtFirstNotCompletedAndSumsProgress() {
        Step a = new Step("a", 4, false), b = new Step("b", 6, true), c = new Step("c", 10, false);
        SequentalCompositeSLProcess seq = new SequentalCompositeSLProcess("seq", Arrays.asList(a, b, c));
        // The composite maximum is the sum of the children's: 4 + 6 + 10 = 20.
        assertEquals(20, seq.getMaximumProgress());
        seq.run();
        assertEquals(Arrays.asList("a", "b"), ran);
        assertEquals(AbstractSLProcess.RUNNABLE_STATE_COMPLETED, a.getRunnableState());
        assertEquals(AbstractSLProcess.RUNNABLE_STATE_BROKEN, b.getRunnableState());
        // The sequence stops after the broken process, so c never starts.
        assertEquals(AbstractSLProcess.RUNNABLE_STATE_BEFORE_RUN, c.getRunnableState());
        // a finished 4 steps, b reached 6 / 2 = 3 before throwing and c none: 4 + 3 + 0 = 7.
        assertEquals(7, seq.getCurrentProgress());
    }
}
