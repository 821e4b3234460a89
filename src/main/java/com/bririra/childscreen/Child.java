package com.bririra.childscreen;

/**
 * Plain holder for one row of the children table; times are in minutes except where the field
 * comment says otherwise.
 */
public class Child {
    private int id; //id (PRIMARY KEY)
    private int contactId; //contact id
    private String givenName; //child's name
    private String photoThumbnailUri; //Uri of thumbnail user's profile
    private int timeWeekdays; //screen time per weekday (in minutes)
    private int timeWeekend; //screen time per weekend day (in minutes)
    private int timeVacation; //screen time per day (in minutes)
    /**
     * Holds the minutes left in the child's time bank, as opposed to the daily allowance fields
     * above.
     */
    private long timeLeft; //remaining minutes in all the screen time the child has in their time bank
    private long timeTransfer; //remaining minutes in all of the screen time that goes into the time bank
    private float moneyAmount; //pocket money amount
    private String moneyPeriod; //pocket money period
    private int moneyDate; //pocket money date
    /**
     * Per the field comment, 0 marks a deleted child; EventListCursorAdapter dims icons of
     * children with this value at 0.
     */
    private int deleted;    //whether it is a deleted child (activated=0); used for statistics
    /**
     * Set to 0 when the screen-time alarm fires, so 0 means not currently on screen.
     */
    private int onScreen; //whether they are currently looking at their screen
    /**
     * Measured from t0; AlarmReceiver overwrites it with the day's total when the time runs out.
     */
    private long timeElapsed; //time elapsed since the screen time for the day started to be counted (t0)
    private long t0; //time at which the screen time for the day started to be counted


    /***
     * Default constructor for the Child class
     */
    public Child() {
    }

    /***
     * Explicit constructor for the Child class
     */
    public Child(int id, int contactId, String givenName, String photoThumbnailUri, int timeWeekdays, int timeWeekend, int timeVacation,
                 long timeLeft, long timeTransfer, float moneyAmount, String moneyPeriod, int moneyDate, int deleted,
                 int onScreen, long timeElapsed, long t0) {
        // Argument order follows the field order above; swapping two int or long arguments still
        // compiles but stores values in the wrong fields.
        this.id = id;
        this.contactId = contactId;
        this.givenName = givenName;
        this.photoThumbnailUri = photoThumbnailUri;
        this.timeWeekdays = timeWeekdays;
        this.timeWeekend = timeWeekend;
        this.timeVacation = timeVacation;
        this.timeLeft = timeLeft;
        this.timeTransfer = timeTransfer;
        this.moneyAmount = moneyAmount;
        this.moneyPeriod = moneyPeriod;
        this.moneyDate = moneyDate;
        this.deleted = deleted;
        this.onScreen = onScreen;
        this.timeElapsed = timeElapsed;
        this.t0 = t0;
    }
    /******* Set Methods********/
    public void setId(int id) {
        this.id = id;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setPhotoThumbnailUri(String photoThumbnailUri) {
        this.photoThumbnailUri = photoThumbnailUri;
    }

    public void setTimeWeekdays(int timeWeekdays) {
        this.timeWeekdays = timeWeekdays;
    }

    public void setTimeWeekend(int timeWeekend) {
        this.timeWeekend = timeWeekend;
    }

    public void setTimeVacation(int timeVacation) {
        this.timeVacation = timeVacation;
    }

    public void setTimeLeft(long timeLeft) {this.timeLeft = timeLeft;}

    public void setTimeTransfer(long timeTransfer) {this.timeTransfer = timeTransfer;}

    public void setMoneyAmount(float moneyAmount) {this.moneyAmount = moneyAmount;}

    public void setMoneyPeriod(String moneyPeriod) {this.moneyPeriod = moneyPeriod;}

    public void setMoneyDate(int moneyDate) {this.moneyDate = moneyDate;}

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setOnScreen(int onScreen) {
        this.onScreen = onScreen;
    }

    public void setTimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public void setT0(long t0) {
        this.t0 = t0;
    }
    /******* Get Methods********/
    public int getId() {return this.id;}

    public int getContactId() {return this.contactId;}

    public String getGivenName() {
        return this.givenName;
    }

    public String getPhotoThumbnailUri() {return this.photoThumbnailUri;}

    public int getTimeWeekdays() {
        return this.timeWeekdays;
    }

    public int getTimeWeekend() {
        return this.timeWeekend;
    }

    public int getTimeVacation() {
        return this.timeVacation;
    }

    public long getTimeLeft() {return this.timeLeft;}

    public long getTimeTransfer() {return this.timeTransfer;}

    public float getMoneyAmount() {return this.moneyAmount;}

    public String getMoneyPeriod() {return this.moneyPeriod;}

    public int getMoneyDate() {return this.moneyDate;}

    public int getDeleted() {return this.deleted;}

    public int getOnScreen() {
        return this.onScreen;
    }

    public long getTimeElapsed() {
        return this.timeElapsed;
    }

    public long getT0() {
        return this.t0;
    }

}
