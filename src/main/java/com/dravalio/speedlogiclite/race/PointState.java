package com.dravalio.speedlogiclite.race;

/**
 * For a single fix, collects the result lines of every checkpoint that finished on it, plus the
 * time and finish speed last set; checkPoints and stopRace read these.
 */
class PointState {

    long time = 0;
    float finishSpeed = 0;
    final StringBuilder message = new StringBuilder();

    void append(String s) {
        if (message.length() > 0) {
            message.append("\n");
        }
        message.append(s);
    }

    long getTime() {
        return time;
    }

    String getMessage() {
        return message.toString();
    }

    float getFinishSpeed() {
        return finishSpeed;
    }

    boolean isNotEmpty() {
        return message.length() > 0;
    }

    void setFinishSpeed(float sp) {
        finishSpeed = sp;
    }

    void setTime(long t) {
        time = t;
    }

}
