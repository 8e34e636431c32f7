public class mySleep extends rivasm
{
    public static int sleepTime = 0;

    /**
     * Only records the time and raises a flag; the actual wait is driven by rivasm, which is
     * expected to call woken afterwards.
     */
    public static void trySleep (int time)
    {
        sleepTime = time;
        rivasm.startSleep = true;
    }

    public static int getSleepTime() {return sleepTime;}

    public static void woken()
    {
        rivasm.startSleep = false;
        simulator.state &= ~simulator.SLEEPING;

        // GOTO means the simulator was running, so execution resumes; otherwise the state is
        // reset and control goes back to the user.
        if ((simulator.state & simulator.GOTO) != 0) simulator.go();
        else
        {
            simulator.state = simulator.NORMAL;
            simulator.focusList();
            simulator.enableButtons();
        }
    }
}
