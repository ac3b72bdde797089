package com.zendanor.audioebookreader;

public class Utilities {

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */



    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // Minutes within the current hour; only seconds are zero-padded. For example, 3,725,000 ms
        // gives 1 h, 2 min, 5 s, which is formatted as "1:2:05".
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */

    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
        // Both durations are cut to whole seconds before dividing. For example, 45,500 of 180,000
        // gives 45/180, which is 25. A total under 1000 ms makes the divisor 0: intValue() then
        // gives 0 for NaN or Integer.MAX_VALUE for infinity.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;
        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */

    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        // Uses whole seconds, so the result is a multiple of 1000. For example, progress 50 of
        // 185,400 ms gives 92 s, returned as 92,000.
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Accepts "H:M:S" or "M:S". Any other number of parts returns 0. A non-numeric part throws
     * NumberFormatException.
     */
    public long convertTimerToMillis(String timer)
    {
        long milliSecConversion = 0;
        String []timerArray = timer.split(":");
        if(timerArray.length== 3) {
            milliSecConversion = (Integer.parseInt(timerArray[2])*1000)+(Integer.parseInt(timerArray[1])*60000) +(Integer.parseInt(timerArray[0])*3600000);
        }
        else if(timerArray.length== 2)
        {
            milliSecConversion = (Integer.parseInt(timerArray[1])*1000)+(Integer.parseInt(timerArray[0])*60000);
        }

        return milliSecConversion;
    }
}
