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
        simulator.state &= ~0x40;                 // clear the sleeping flag

        // State bit 2 means the simulator was running, so execution resumes; otherwise the state
        // is reset and control goes back to the user.
        if ((simulator.state & 2) != 0) simulator.go();
        else
        {
            simulator.state = 0;
            simulator.focusList();
            simulator.enableButtons();
        }
    }
}
