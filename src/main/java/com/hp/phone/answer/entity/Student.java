/*
 * Holds a name, a password and an int flag in private fields, so the accessors and the two
 * constructors are the only way to set or read them.
 */
package com.hp.phone.answer.entity;

public class Student {
    private String STUDENT_NAME;//用户名
    private String STUDENT_PAW;//密码
    private int RemenberPaw;

    public String getSTUDENT_NAME() {
        return STUDENT_NAME;
    }

    public void setSTUDENT_NAME(String sTUDENT_NAME) {
        STUDENT_NAME = sTUDENT_NAME;
    }

    public String getSTUDENT_PAW() {
        return STUDENT_PAW;
    }

    public void setSTUDENT_PAW(String sTUDENT_PAW) {
        STUDENT_PAW = sTUDENT_PAW;
    }

    public Student(String sTUDENT_NAME, String sTUDENT_PAW, int sRemenberPaw) {
        super();
        STUDENT_NAME = sTUDENT_NAME;
        STUDENT_PAW = sTUDENT_PAW;
        RemenberPaw = sRemenberPaw;
    }

    /**
     * Leaves both strings null and RemenberPaw at 0 until the setters run, whereas the
     * three-argument constructor fills all three fields at once.
     */
    public Student() {
        super();
    }

    public int getRemenberPaw() {
        return RemenberPaw;
    }

    public void setRemenberPaw(int remenberPaw) {
        RemenberPaw = remenberPaw;
    }

}
