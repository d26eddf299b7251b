/*
 * One row of SearchDeviceActivity's list. status: 1 connected, 2 not connected, 4 connecting;
 * save: 1 saved before, 2 found by the scan.
 */
package com.misano.yaoyaoyi;

public class MyDevice {
    private String address;
    private String name;
    private int status;
    private int save;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSave() {
        return save;
    }

    public void setSave(int save) {
        this.save = save;
    }
}
