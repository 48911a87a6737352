package com.bpi.pa.client;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing and licence SDK, which can't be had here. It holds only the members
 * blobbyQuest calls. The licence state is always 0 (trial, unpaid) and a purchase never
 * completes, so the trial limits stay in force.
 */
public class a_2 {

    /** licence state: 0 trial, 1 full; nothing in the stand-in ever sets it to 1 */
    protected int state = 0;

    /** called from startApp with the MIDlet that owns the licence */
    public void a(MIDlet midlet) {
    }

    /** the Buy command: a purchase is requested, and it never completes */
    public void a() {
        System.out.println("purchase requested: billing is not available in this build");
    }

    /** the licence state */
    public int b() {
        return state;
    }

    /** called from destroyApp */
    public void c() {
    }
}
