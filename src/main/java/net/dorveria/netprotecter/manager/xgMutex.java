package net.dorveria.netprotecter.manager;

public class xgMutex {

    private boolean syncLock = false;

    /**
     * Waits while another holder has the flag set, then sets it.
     */
    public synchronized void lock(){
        while (syncLock) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        syncLock = true;
    }

    public synchronized void unlock(){
    	syncLock = false;
    	notifyAll();
    }

}
