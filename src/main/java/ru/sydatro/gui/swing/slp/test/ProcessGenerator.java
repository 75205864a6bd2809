/*
 * Builds demo processes for the Swing panels. The core is a counting process whose step count,
 * step delay, description interval, and pause, cancel and failure points are all parameters. There
 * are random variants of it, and two kinds of composite that wrap arrays of such processes. Each
 * counting process sleeps between steps and fires progress events, which the panels listen to.
 */
package ru.sydatro.gui.swing.slp.test;

import java.util.Arrays;

import ru.sydatro.util.slp.AbstractCompositeSLProcess;
import ru.sydatro.util.slp.AbstractSLProcess;
import ru.sydatro.util.slp.CompositeSLProcess;
import ru.sydatro.util.slp.SLProcess;
import ru.sydatro.util.slp.SLProcessEvent;
import ru.sydatro.util.slp.SequentalCompositeSLProcess;

public class ProcessGenerator {

    /**
     * pauseAt, cancelAt and breakAt are compared with counter before it is incremented, while
     * counter runs from 0 to steps-1, so any value of steps or more disables that event.
     */
    public SLProcess createProcess(String name, final int steps, final int stepDur, final int reportDescOnEach, final int pauseAt, final int pauseDur, final int cancelAt, final int breakAt) {
        SLProcess ret = new AbstractSLProcess(name) {
            // Holds the progress value: it starts at 0, reaches steps on normal completion and
            // stays where it was on cancel or failure.
            int counter = 0;

            @Override
            public int getActualMaximumProgress() {
                return steps;
            }

            @Override
            public int getActualCurrentProgress() {
                return counter;
            }

            @Override
            public String getActualDescription() {
                // A description is given only when reportDescOnEach < steps; createRandomProcess
                // passes steps+100 to switch it off, which makes this null.
                return (reportDescOnEach < steps) ? "curr counter=" + counter : null;
            }

            @Override
            protected void actualRun() throws Exception {
                while (counter < steps) {

                    // On a single step the checks run in the order pause, break, cancel; with
                    // pauseAt = breakAt = 3 the process pauses, resumes and then throws.
                    if (counter == pauseAt) {
                        setPaused();
                        try {
                            Thread.sleep(pauseDur);
                        } catch (InterruptedException ex) {
                        }
                        setRan();
                    }

                    if (counter == breakAt) {
                        throw new Exception("поломался на " + breakAt + " шаге...");
                    }

                    if (counter == cancelAt) {
                        setCancelled();
                        break;
                    }

                    counter++;
                    // CURRENT_CHANGE reports progress on every step. DESCRIPT_CHANGE is added on every
                    // reportDescOnEach-th step, e.g. with 5 on steps 5, 10, 15.
                    fireSLProcessEvent(new SLProcessEvent(this, SLProcessEvent.CURRENT_CHANGE | ((counter % reportDescOnEach == 0) ? SLProcessEvent.DESCRIPT_CHANGE : 0)));
                    try {
                        // An interrupted sleep is swallowed and the loop simply carries on.
                        Thread.sleep(stepDur);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        };
        return ret;
    }

    public SLProcess createRandomProcess() {

        // steps lies in 1..1000.
        int steps = (int) (Math.random() * 1000) + 1;
        // The draw 0..9999 ms is lifted by 1000 when it is below 1000, so 400 becomes 1400 and the
        // range is 1000..9999.
        int overallDur = (int) (Math.random() * 10000);
        if (overallDur < 1000) {
            overallDur += 1000;
        }
        // Integer division: 3000 ms over 1000 steps gives 3 ms and 1500 over 999 gives 1 ms; since
        // overallDur >= 1000 >= steps this is never 0.
        int stepDur = overallDur / steps;
        boolean willDesc = ((int) (Math.random() * 2)) == 0;
        // Half the time the description is reported every 1..21 steps. Otherwise steps+100 exceeds
        // any counter value, so DESCRIPT_CHANGE is never fired and the description stays null.
        int reportDescOnEach = willDesc ? ((int) (Math.random() * 21)) + 1 : (steps + 100);

        // One chance in five: the value 3 out of 0..4.
        boolean willPause = ((int) (Math.random() * 5)) == 3;
        int pauseAt = willPause ? (int) (Math.random() * steps) + 1 : steps + 10;
        // A pause lasts up to about a ninth of overallDur and at least 1 ms; for example, 9000 ms
        // allows up to 1000 ms.
        int pauseDur = willPause ? (int) (Math.random() * overallDur / 9.0) + 1 : steps + 10;

        boolean willCancel = ((int) (Math.random() * 5)) == 0;
        int cancelAt = willCancel ? (int) (Math.random() * steps) + 1 : (steps + 10);

        // Breaking is considered only when the process does not cancel, and then with one chance
        // in six.
        boolean willBreak = (!willCancel) && ((int) (Math.random() * 6)) == 0;
        int breakAt = willBreak ? (int) (Math.random() * steps) + 1 : (steps + 10);

        // The name records every drawn parameter, so frame titles show how each process will
        // behave.
        StringBuilder name = new StringBuilder("проц: ");
        name.append("overallDur=").append(overallDur);
        name.append(" steps=").append(steps);
        name.append(", stepDur=").append(stepDur);
        name.append(", reportDescOnEach=").append(reportDescOnEach);
        if (willPause) {
            name.append("; pauseAt=").append(pauseAt);
            name.append(", pauseDur=").append(pauseDur);
        } else {
            name.append("; not pausable");
        }
        if (willCancel) {
            name.append("; cancelAt=").append(cancelAt);
        } else {
            name.append("; not cancellable");
        }
        if (willBreak) {
            name.append("; breakAt=").append(breakAt);
        } else {
            name.append("; not breakable");
        }

        SLProcess ret = createProcess(name.toString(),
                steps, stepDur, reportDescOnEach,
                pauseAt, pauseDur, cancelAt, breakAt);
        return ret;
    }

    public SLProcess[] createRandomProcesses(int qua) {
        SLProcess[] ret = new SLProcess[qua];
        for (int i = 0; i < qua; i++) {
            ret[i] = createRandomProcess();
        }
        return ret;
    }

    public SLProcess[] createRandomProcesses() {
        // Gives 0..36 processes; 0 yields an empty array.
        return createRandomProcesses((int) (Math.random() * 37));
    }

    public CompositeSLProcess createComposite(String name, SLProcess[] processes) {
        CompositeSLProcess cp = new AbstractCompositeSLProcess(name, Arrays.asList(processes)) {

            @Override
            protected String getActualDescription() {
                return "хз";
            }

            @Override
            protected void actualRun() throws Exception {
                ProcessesExecutor pe = new ProcessesExecutor();
                // executeSequentally starts its own thread and returns at once, so actualRun ends
                // while the sub-processes are still running on that thread.
                pe.executeSequentally(getSubProcesses(), false);
            }
        };
        return cp;
    }

    public SequentalCompositeSLProcess createSequentalCompositeSLProcess(String name, SLProcess[] processes) {
        SequentalCompositeSLProcess compositeProcess;
        // Only the description is overridden; the rest of the behaviour comes from
        // SequentalCompositeSLProcess itself.
        compositeProcess = new SequentalCompositeSLProcess(name, Arrays.asList(processes)) {

            @Override
            protected String getActualDescription() {
                return "SequentalCompositeSLProcess";
            }
        };
        return compositeProcess;
    }

}
