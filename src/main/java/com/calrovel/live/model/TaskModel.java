/*
 * Task row that is read-only except for status, which the client can change after acting on the
 * task.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Task (/q100/dailyTask); status 0 not done, 1 to claim, 2 claimed.
 */
public class TaskModel implements Serializable {

    private String tid;
    private String tname;
    private String shell;
    private String reward;
    /**
     * Defaults to 0, the not-done state, when never set; setStatus lets the client move it, for
     * example from 1 to 2 after a claim.
     */
    private int status;

    public String getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }

    public String getShell() {
        return shell;
    }

    public String getReward() {
        return reward;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
