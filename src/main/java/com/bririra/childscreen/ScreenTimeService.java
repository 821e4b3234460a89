package com.bririra.childscreen;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that runs one repeating per-minute task for each child whose timer was
 * started, and stops itself once no task is left.
 */
public class ScreenTimeService extends Service {


    private final String TAG = "SERVICE_SCREEN_TIME";
    private Context mContext;
    private DBHandler mDBHandler;
    private LocalBroadcastManager mBroadcaster;
    /**
     * Scheduled tasks run on these pool threads, so mMainTaskList is read and changed both here
     * and from the main thread, and is a thread-safe list. The pool is shut down in onDestroy.
     */
    private ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(15);
    private List<MainTask> mMainTaskList;


    public ScreenTimeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mDBHandler = DBHandler.getInstance(mContext);
        //For sending broadcasts to the listening activities
        mBroadcaster = LocalBroadcastManager.getInstance(this);
        mMainTaskList = new CopyOnWriteArrayList<>();

    }

    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY can restart the service with a null intent, after its tasks were lost with
        // its process; it then has no task left and stops.
        if (intent == null) {
            stopSelf(startId);
            return START_STICKY;
        }
        if (Constants.ACTION.STARTTIMER_ACTION.equals(intent.getAction())) {
            int childId = intent.getExtras().getInt("_id", 0);
            MainTask mainTask = new MainTask(childId);

            // This schedules a command to run every minute.
            mExecutor.scheduleAtFixedRate(mainTask, 60, 60, TimeUnit.SECONDS);
            mMainTaskList.add(mainTask);

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.reminder);



            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setTicker(getString(R.string.screen_time))
                    .setContentText(getString(R.string.screen_time_fg_notification))
                    .setSmallIcon(R.drawable.ic_stat_screen_time)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();
            // Every start uses the same id, so a later start replaces the one ongoing
            // notification rather than adding another.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
        }else if (Constants.ACTION.STOPTIMER_ACTION.equals(intent.getAction())){

            int childId = intent.getExtras().getInt("_id", 0);

            try{
                // The for-each walks a snapshot of the copy-on-write list, so removing from the
                // list inside it is safe.
                for (MainTask mt : mMainTaskList) {
                   if (mt.getChildId() == childId){
                       mt.setShutdown(true);
                       mMainTaskList.remove(mt);
                       if (mMainTaskList.isEmpty()) {
                           stopForeground(true);
                           stopSelf();
                       }
                   }
                }
            } catch (RuntimeException e) {
                // Only the log line shows the failure; the list may already have been changed.
                Log.e(TAG, "ConcurrentModificationException child Id: " + childId);
            }


        }


        return START_STICKY;
    }

    /**
     * Per-child job; a RuntimeException from run() stops all its later scheduled runs.
     */
    private class MainTask implements Runnable {
        private final int childId;
        private volatile Boolean shutdown;

        MainTask(int childId) {
            this.childId = childId;
            shutdown = false;
        }

        public int getChildId() {
            return childId;
        }

        public void setShutdown(Boolean shutdown) {
            this.shutdown = shutdown;
        }

        @Override
        public void run() {

            // The update broadcast is sent on every run, including the last one before shutdown.
            Intent intent = new Intent(Constants.ST_SERVICE_RESULT);
            mBroadcaster.sendBroadcast(intent);
            // Throwing cancels further scheduled runs of this task
            if (shutdown) {
                throw new RuntimeException();
            }

            Child child = mDBHandler.getChild(childId);

            // Once elapsed time exceeds the day's allowance, the task removes itself, stores the
            // child as off screen and ends its schedule.
            if (child.getTimeElapsed() > mDBHandler.getTimeOfTheDay(child) ) {
                mMainTaskList.remove(this);
                child.setOnScreen(DBHandler.OFF_SCREEN);
                mDBHandler.updateChild(child);
            if (mMainTaskList.isEmpty()) {
                stopForeground(true);
                stopSelf();
            }

                throw new RuntimeException();
            }

        }
    }
}
