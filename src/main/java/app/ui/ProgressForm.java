/*
 * A single shared progress screen whose gauge counts major steps in units of ten, with sub-steps
 * filling the space between them. startProgress sizes the gauge and shows the form, then
 * advanceStep and advanceSubStep move it forward. showWaiting swaps in a different gauge. A done
 * command, once added, dispatches action 81.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public final class ProgressForm extends BaseForm implements CommandListener {
    public Gauge gauge;
    public int value;
    public int max;
    public int steps;
    public int subStep;
    public Command doneCommand;
    private static ProgressForm instance;

    /**
     * Created on first use and reused afterwards.
     */
    public static ProgressForm getInstance() {
        if (instance == null) {
            instance = new ProgressForm();
        }
        return instance;
    }

    private ProgressForm() {
        super(AppController.getInstance().getString(0));
        this.gauge = new Gauge((String) null, false, 10, 0);
        this.value = 0;
        this.max = 1;
        this.steps = 1;
        this.subStep = 0;
        this.gauge.setLayout(18947);
        super.append(this.gauge);
        setCommandListener(this);
    }

    public final void showProgress(String title) {
        startProgress(title, 1, 4);
    }

    public final void startProgress(String title, int maxValue, int stepCount) {
        this.value = 0;
        this.subStep = 0;
        this.max = maxValue;
        this.steps = stepCount;
        deleteAll();
        // A new gauge with maximum maxValue*10 replaces the old one; for example, 3 steps give a
        // range of 0 to 30.
        this.gauge = new Gauge(title, false, maxValue * 10, 0);
        this.gauge.setLayout(18947);
        super.append(this.gauge);
        setTitle(AppController.getInstance().getString(0));
        AppController.getInstance().show(this);
    }

    public final void showWaiting(String title) {
        deleteAll();
        // Only the gauge, title and display change; the value, max and step counters keep their
        // previous values.
        this.gauge = new Gauge(title, false, -1, 2);
        this.gauge.setLayout(18947);
        super.append(this.gauge);
        setTitle(AppController.getInstance().getString(0));
        AppController.getInstance().show(this);
    }

    public final void nextStep() {
        advanceStep();
    }

    public final void advanceStep() {
        this.subStep = 0;
        // value stops at max and sub-step progress restarts at zero; for example, advancing from
        // value 1 with max 3 shows 20.
        if (this.value < this.max) {
            this.value++;
        }
        if (this.value * 10 <= this.max * 10) {
            this.gauge.setValue(this.value * 10);
        }
    }

    public final void advanceSubStep() {
        if (this.subStep < this.steps) {
            // Example with value 1 and 4 steps: sub-steps 0 to 3 show 11, 13, 16 and 18, and a
            // fifth call changes nothing until the next advanceStep.
            this.gauge.setValue((this.value * 10) + ((this.subStep * 10) / this.steps) + 1);
            this.subStep++;
        }
    }

    /**
     * For example, setSubStep(2) with value 0 and 4 steps shows 6 and leaves subStep at 3.
     */
    public final void setSubStep(int count) {
        this.subStep = count;
        advanceSubStep();
    }

    public final void addDoneCommand() {
        // Each call creates a new command, and only the latest one is recognised in commandAction.
        this.doneCommand = new Command(AppController.getInstance().getString(8), Command.EXIT, 1);
        addCommand(this.doneCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.doneCommand) {
            AppController.getInstance().dispatchAction(81);
        }
    }
}
