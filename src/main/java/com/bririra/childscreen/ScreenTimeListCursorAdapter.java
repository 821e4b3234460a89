/*
 * Fills each row of a children's screen-time list and handles the row's buttons. bindView takes
 * only the _ID from the cursor, reloads the child through DBHandler, and from it derives elapsed
 * and remaining minutes, a progress bar, a play or pause icon and a ringed circular picture. Each
 * button carries the child id as a view tag. A click handler reads that id, updates the child
 * through DBHandler, schedules or cancels that child's AlarmManager broadcast to AlarmReceiver,
 * sends a start or stop action to ScreenTimeService and logs an Event. It then calls
 * notifyDataSetChanged so every visible row is bound again. The static picture helpers are also
 * used by ScreenTimeNotification.
 */
package com.bririra.childscreen;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class ScreenTimeListCursorAdapter extends ResourceCursorAdapter {
    private static final String TAG = "ScreenTimeAdapter";
    public static final int TIME_MODIFIED = 1;
    /**
     * Side length in pixels given to the bounds of the pictures built here.
     */
    private static final int mBitmapSize = 64;
    private final Context mApplicationContext;
    /**
     * Points at this adapter so the anonymous click listeners below, where this means the
     * listener, can call notifyDataSetChanged.
     */
    private ScreenTimeListCursorAdapter mScreenTimeListCursorAdapter;
    private final BitmapDrawable mNoPictureBitmap;
    private final BitmapDrawable mPlayBitmap;
    private final BitmapDrawable mPauseBitmap;
    private DBHandler mDBHandler;
    private ScreenTimeNotification mScreenTimeNotification;
    private AlarmManager mAlarmMgr;

    public ScreenTimeListCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
        // The application context is used by the click handlers for services, alarms, strings and
        // activity starts, so those calls do not depend on the context passed in.
        mApplicationContext = context.getApplicationContext();
        mScreenTimeListCursorAdapter = this;
        // These casts assume each resource decodes to a bitmap drawable; any other drawable type
        // would throw ClassCastException here.
        mNoPictureBitmap = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_contact_picture);
        mNoPictureBitmap.setBounds(0, 0, mBitmapSize, mBitmapSize);
        mPlayBitmap = (BitmapDrawable) ContextCompat.getDrawable(context, android.R.drawable.ic_media_play);
        mPauseBitmap = (BitmapDrawable) ContextCompat.getDrawable(context, android.R.drawable.ic_media_pause);
        mDBHandler = DBHandler.getInstance(context);
        mScreenTimeNotification = new ScreenTimeNotification();
        mAlarmMgr = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view adds the returned row itself.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_screen_time, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Child child;
        ImageButton buttonStart;
        ImageButton buttonEnd;
        ImageButton buttonPlayPause;
        ImageButton buttonPlusMinus;
        ImageView imageView;
        TextView timeElapsedTextView;
        TextView timeRemainingTextView;
        ProgressBar progressBar;
        ProgressBar progressBarSecondary;
        RelativeLayout layout;
        BitmapDrawable circularPhotoBitmap;
        int childIdIdx;
        int childId;


        // Only the row id is read from the cursor; every other value comes from the database
        // through getChild below.
        childIdIdx = cursor.getColumnIndex(BaseColumns._ID);
        childId = cursor.getInt(childIdIdx);

        imageView = (ImageView) view.findViewById(R.id.icon_screen_time);

        buttonStart = (ImageButton) view.findViewById(R.id.start);
        buttonEnd = (ImageButton) view.findViewById(R.id.end);
        buttonPlayPause = (ImageButton) view.findViewById(R.id.playPause);
        buttonPlusMinus = (ImageButton) view.findViewById(R.id.plusMinusScreenTime);
        timeElapsedTextView = (TextView) view.findViewById(R.id.elapsedTime);
        timeRemainingTextView = (TextView) view.findViewById(R.id.remainingTime);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBarSecondary = (ProgressBar) view.findViewById(R.id.progressBarSecondary);
        layout = (RelativeLayout) view.findViewById(R.id.screenTimeLayout);

        // Rows are recycled, so the tags are set again on every bind; the click handlers read the
        // child id from the clicked button, which always matches the row's current child.
        buttonStart.setTag(R.id.childId, childId);
        buttonEnd.setTag(R.id.childId, childId);
        buttonPlayPause.setTag(R.id.childId, childId);
        buttonPlusMinus.setTag(R.id.childId, childId);
        buttonStart.setTag(R.id.timeElapsedId, timeElapsedTextView);
        buttonEnd.setTag(R.id.timeElapsedId, timeElapsedTextView);
        buttonPlayPause.setTag(R.id.timeElapsedId, timeElapsedTextView);
        buttonPlusMinus.setTag(R.id.timeElapsedId, timeElapsedTextView);
        buttonStart.setTag(R.id.timeRemainingId, timeRemainingTextView);
        buttonEnd.setTag(R.id.timeRemainingId, timeRemainingTextView);
        buttonPlayPause.setTag(R.id.timeRemainingId, timeRemainingTextView);
        buttonPlusMinus.setTag(R.id.timeRemainingId, timeRemainingTextView);
        buttonStart.setTag(R.id.progressBarId, progressBar);
        buttonEnd.setTag(R.id.progressBarId, progressBar);
        buttonPlayPause.setTag(R.id.progressBarId, progressBar);
        buttonPlusMinus.setTag(R.id.progressBarId, progressBar);

        child = mDBHandler.getChild(childId);

        Calendar c = Calendar.getInstance();
        float timeElapsed;
        // While the child is on screen, the running segment since t0 is added to the stored total.
        // For example, 600000 ms stored with t0 90 seconds ago gives 690000 ms.
        if (child.getOnScreen() == DBHandler.OFF_SCREEN) {
            timeElapsed = child.getTimeElapsed();
        } else {
            timeElapsed = child.getTimeElapsed() + c.getTimeInMillis() - child.getT0();
        }

        // Elapsed minutes are floored and remaining minutes ceiled, and remaining is held at zero
        // once the day's allowance is used up. With an allowance of 1800000 ms and 690000 ms
        // elapsed, the row shows 11 elapsed and ceil(18.5) = 19 remaining.
        double timeElapsedInt = Math.floor(timeElapsed / 60000);
        timeElapsedTextView.setText(String.format(Locale.getDefault(), "%1$.0f", timeElapsedInt));
        double timeRemainingInt = Math.ceil(Math.max(0, mDBHandler.getTimeOfTheDay(child) - timeElapsed) / 60000);
        timeRemainingTextView.setText(String.format(Locale.getDefault(), "%1$.0f", timeRemainingInt));
        // The bar counts whole minutes and the progress is truncated, so 690000 ms of a 1800000 ms
        // allowance shows 11 of 30.
        progressBar.setMax((int) (mDBHandler.getTimeOfTheDay(child) / 60000));
        progressBar.setProgress((int) (timeElapsed / 60000));

        // The progress background tint setter exists only from API 21, so older devices keep the
        // default track.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, android.R.color.transparent)));
        }

        // The child's position chooses the ring colour of its picture.
        int colorIndex = mDBHandler.getInitialPosition(child);

        circularPhotoBitmap = getChildPicture(mApplicationContext, child, colorIndex);
        imageView.setImageDrawable(circularPhotoBitmap);

        // Update layout color if on screen / off screen
        if (child.getOnScreen() == DBHandler.OFF_SCREEN) {
            // Off screen the button shows play, since a click will start timing; on screen it
            // shows pause and the secondary bar animates indeterminately.
            buttonPlayPause.setImageDrawable(mPlayBitmap);
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.list_shape));
            progressBarSecondary.setIndeterminate(false);
            timeElapsedTextView.setTypeface(Typeface.DEFAULT);
            timeRemainingTextView.setTypeface(Typeface.DEFAULT);
        } else {
            buttonPlayPause.setImageDrawable(mPauseBitmap);
            progressBarSecondary.setIndeterminate(true);
            timeElapsedTextView.setTypeface(Typeface.DEFAULT_BOLD);
            timeRemainingTextView.setTypeface(Typeface.DEFAULT_BOLD);
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.list_shape_on_screen));
        }
        if (buttonStart != null) {
            buttonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int childId;
                    Child child;

                    childId = (int) view.getTag(R.id.childId);

                    // Restart: the service is told to stop timing, the stored total goes to zero,
                    // the child is marked off screen and saved, and any pending end-of-time alarm
                    // is cancelled.
                    Intent i = new Intent(mApplicationContext, ScreenTimeService.class);
                    i.setAction(Constants.ACTION.STOPTIMER_ACTION);
                    i.putExtra(BaseColumns._ID, childId);
                    mApplicationContext.startService(i);

                    child = mDBHandler.getChild(childId);
                    // Reset timeElapsed to 0
                    child.setTimeElapsed(0);
                    // Explicitly set onScreen to false
                    child.setOnScreen(DBHandler.OFF_SCREEN);
                    // Update the child
                    mDBHandler.updateChild(child);
                    Intent intent = new Intent(mApplicationContext, AlarmReceiver.class);
                    intent.putExtra(BaseColumns._ID, childId);
                    // This PendingIntent matches the one made when timing started because both
                    // target AlarmReceiver with request code childId; extras play no part in
                    // matching, so cancel removes only this child's alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mApplicationContext, childId, intent, 0);
                    if (pendingIntent != null) {
                        mAlarmMgr.cancel(pendingIntent);
                    }
                    // Add an event to the event log
                    Calendar calendar = Calendar.getInstance();
                    Event event = new Event(
                            0,
                            calendar.getTimeInMillis(),
                            child.getId(),
                            mApplicationContext.getString(R.string.screen_time_restarted)
                    );
                    mDBHandler.addEvent(event);
                    // Rebinds the visible rows so the numbers, bar and icons show the saved state.
                    mScreenTimeListCursorAdapter.notifyDataSetChanged();
                }
            });
        }
        if (buttonEnd != null) {
            buttonEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int childId;
                    Child child;

                    childId = (int) view.getTag(R.id.childId);

                    // End: same sequence as restart, except that the stored total is set to the
                    // full allowance.
                    Intent i = new Intent(mApplicationContext, ScreenTimeService.class);
                    i.setAction(Constants.ACTION.STOPTIMER_ACTION);
                    i.putExtra(BaseColumns._ID, childId);
                    mApplicationContext.startService(i);

                    child = mDBHandler.getChild(childId);
                    // Update timeElapsed to be screen time
                    long timeOfTheDay = mDBHandler.getTimeOfTheDay(child);
                    // For a 1800000 ms allowance the row then shows 30 elapsed, 0 remaining and a
                    // full bar.
                    child.setTimeElapsed(timeOfTheDay);
                    // Explicitly set onScreen to false
                    child.setOnScreen(DBHandler.OFF_SCREEN);
                    // Update the child
                    mDBHandler.updateChild(child);
                    Intent intent = new Intent(mApplicationContext, AlarmReceiver.class);
                    intent.putExtra(BaseColumns._ID, childId);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mApplicationContext, childId, intent, 0);
                    if (pendingIntent != null) {
                        mAlarmMgr.cancel(pendingIntent);
                    }
                    // Add an event to the event log
                    Calendar calendar = Calendar.getInstance();
                    Event event = new Event(
                            0,
                            calendar.getTimeInMillis(),
                            child.getId(),
                            mApplicationContext.getString(R.string.screen_time_cancelled)
                    );
                    mDBHandler.addEvent(event);
                    mScreenTimeListCursorAdapter.notifyDataSetChanged();
                }
            });
        }
        if (buttonPlayPause != null) {
            buttonPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int childId;
                    Child child;

                    childId = (int) view.getTag(R.id.childId);

                    // First, check if timeRemaining > 0
                    child = mDBHandler.getChild(childId);

                    // Remaining time here uses only the stored total, not the running segment
                    // since t0.
                    Long screenTimeDurationInMillis = mDBHandler.getTimeOfTheDay(child)
                            - child.getTimeElapsed();

                    // When the result is zero or less the click is ignored, whether the child is
                    // on or off screen.
                    if (screenTimeDurationInMillis > 0) {
                        Intent intent;
                        Intent i;
                        PendingIntent pendingIntent;
                        Calendar calendar = Calendar.getInstance();
                        long t1;
                        long timeElapsed;
                        Event event;

                        // Start or resume: the event text depends on whether any time has been
                        // used yet, t0 becomes now, and an alarm is set for the moment the
                        // remaining time runs out.
                        if (child.getOnScreen() == DBHandler.OFF_SCREEN) {
                            // Start timing
                            child.setOnScreen(DBHandler.ON_SCREEN);
                            if (child.getTimeElapsed() == 0) {
                                // 1st timer; timeElapsed = 0
                                event = new Event(
                                        0,
                                        calendar.getTimeInMillis(),
                                        child.getId(),
                                        mApplicationContext.getString(R.string.screen_time_started)
                                );

                            } else {
                                // Continuing timer
                                event = new Event(
                                        0,
                                        calendar.getTimeInMillis(),
                                        child.getId(),
                                        mApplicationContext.getString(R.string.screen_time_resumed)
                                );
                            }
                            // Set t0
                            child.setT0(System.currentTimeMillis());
                            // Set up alarm
                            intent = new Intent(mApplicationContext, AlarmReceiver.class);
                            intent.putExtra(BaseColumns._ID, childId);
                            pendingIntent = PendingIntent.getBroadcast(mApplicationContext, childId, intent, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // The alarm fires at t0 plus the remaining time; with 600000 ms
                                // used of 1800000 ms, it fires 20 minutes after t0. From API 19
                                // set may be deferred, so setExact is used there; RTC_WAKEUP wakes
                                // the device at that wall-clock time.
                                mAlarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                                        child.getT0() + screenTimeDurationInMillis,
                                        pendingIntent);
                            } else {
                                mAlarmMgr.set(AlarmManager.RTC_WAKEUP,
                                        child.getT0() + screenTimeDurationInMillis,
                                        pendingIntent);
                            }
                            // The service start is only queued here; the child is saved to the
                            // database further down in this same handler.
                            i = new Intent(mApplicationContext, ScreenTimeService.class);
                            i.setAction(Constants.ACTION.STARTTIMER_ACTION);
                            i.putExtra(BaseColumns._ID, childId);
                            mApplicationContext.startService(i);
                        } else {
                            // Stop timing
                            child.setOnScreen(DBHandler.OFF_SCREEN);
                            event = new Event(
                                    0,
                                    calendar.getTimeInMillis(),
                                    child.getId(),
                                    mApplicationContext.getString(R.string.screen_time_paused)
                            );
                            // Pause: cancel the child's alarm, fold the running segment into the
                            // stored total and move t0 to now.
                            intent = new Intent(mApplicationContext, AlarmReceiver.class);
                            intent.putExtra(BaseColumns._ID, childId);
                            pendingIntent = PendingIntent.getBroadcast(mApplicationContext, childId, intent, 0);
                            if (pendingIntent != null) {
                                mAlarmMgr.cancel(pendingIntent);
                            }
                            // Add time elapsed, and reset t0
                            t1 = calendar.getTimeInMillis();
                            // For example, 600000 ms stored with t0 five minutes before t1 gives
                            // 900000 ms.
                            timeElapsed = child.getTimeElapsed() + t1 - child.getT0();
                            child.setTimeElapsed(timeElapsed);
                            child.setT0(t1);
                            i = new Intent(mApplicationContext, ScreenTimeService.class);
                            i.setAction(Constants.ACTION.STOPTIMER_ACTION);
                            i.putExtra(BaseColumns._ID, childId);
                            mApplicationContext.startService(i);
                        }
                        // Update the child
                        mDBHandler.updateChild(child);
                        // Add an event to the event log
                        mDBHandler.addEvent(event);
                        mScreenTimeListCursorAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        buttonPlusMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                int childId;

                childId = (int) v.getTag(R.id.childId);
                intent = new Intent(mApplicationContext, ScreenTimeChangeActivity.class);
                // The change screen receives the child id under the extra key "children".
                intent.putExtra("children", childId);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplicationContext.startActivity(intent);
            }
        });

    }

    /**
     * Crops the drawable's bitmap to a centred circle on a transparent ARGB_8888 bitmap of the
     * same size and draws a coloured ring just inside its edge; a null drawable returns null.
     */
    private static BitmapDrawable getCircularBitmapFrom(Context context,
                                                        BitmapDrawable drawable, int colorIndex) {
        float radius;
        Bitmap bitmap;
        Bitmap outBitmap;
        Canvas canvas;
        Paint paint;

        int[] color;

        if (drawable == null) {
            return null;
        }

        bitmap = drawable.getBitmap();

        // The radius is half the shorter side minus 2 px, kept at zero or more. A 64 by 48 bitmap
        // gives 22, with the centre at (32, 24) from integer division.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            radius = bitmap.getHeight() / 2f - 2f;
        } else {
            radius = bitmap.getWidth() / 2f - 2f;
        }

        if (radius < 0) {
            radius = 0;
        }

        outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // With the shader on the paint, source pixels are drawn only inside the circle, so the
        // corners of the output stay transparent.
        BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        canvas = new Canvas(outBitmap);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, radius, paint);
        // Add outline
        Paint p = new Paint();
        p.setAntiAlias(true);
        // Index 0 is the app's stroke colour, 1 to 4 are fixed colours, and any index of 5 or more
        // gets gray.
        color = new int[]{ContextCompat.getColor(context, R.color.colorStroke), Color.RED, Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.GRAY};
        p.setStyle(Paint.Style.STROKE);
        if (colorIndex < 5) {
            p.setColor(color[colorIndex]);
        } else {
            p.setColor(color[5]);
        }
        // Stroke width is a tenth of the radius, rounded, so 22 gives 2. The ring's radius is
        // reduced by half that width (integer division, 1 here) so the stroke sits inside the
        // cropped circle.
        int strokeWidth = Math.round(radius / 10.0f);
        p.setStrokeWidth(strokeWidth);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, radius - strokeWidth / 2, p);

        return new BitmapDrawable(context.getResources(), outBitmap);
    }

    /**
     * Picks the picture in this order: the contact photo (with ring color 0), then the given
     * name's initial, then the default contact icon. Ids NO_CHILD and ALL_CHILDREN are the event
     * log and group rows and get their own icons.
     */
    protected static BitmapDrawable getChildPicture(Context context, Child child, int colorIndex) {
        // Every branch passes its choice to getCircularBitmapFrom and sets the result's bounds to
        // mBitmapSize.
        BitmapDrawable photoBitmap;
        BitmapDrawable circularPhotoBitmap;
        // The default contact icon is kept whenever no other picture is found.
        photoBitmap = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_contact_picture);
        // Set ids for event log and group static children
        if (child == null || child.getId() == DBHandler.NO_CHILD || child.getId() == DBHandler.ALL_CHILDREN) {
            if (child != null && child.getId() == DBHandler.NO_CHILD) {
                photoBitmap = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.event_log);
            }
            if (child != null && child.getId() == DBHandler.ALL_CHILDREN) {
                photoBitmap = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.group);
            }
            circularPhotoBitmap = getCircularBitmapFrom(context, photoBitmap, colorIndex);
            circularPhotoBitmap.setBounds(0, 0, mBitmapSize, mBitmapSize);
        } else {
            // Check if there is a local picture
            String photoContentUri = child.getPhotoThumbnailUri();
            // A missing URI is handled like an empty one.
            if (photoContentUri == null) {
                photoContentUri = "";
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 without READ_CONTACTS the photo URI is never opened, and the initial
                // is used even when a URI is stored.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (!child.getGivenName().equals("")) {
                        photoBitmap = getInitialPicture(context, child.getGivenName());
                    }
                    circularPhotoBitmap = getCircularBitmapFrom(context, photoBitmap, colorIndex);
                    circularPhotoBitmap.setBounds(0, 0, mBitmapSize, mBitmapSize);
                } else {
                    if (!photoContentUri.equals("")) {
                        try {
                            // If opening throws an IOException, such as FileNotFoundException, the
                            // default icon is kept with the original colour and the initial is not
                            // tried.
                            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(photoContentUri));
                            if (inputStream != null) {
                                // The constructor decodes the stream, so the stream can be closed
                                // right after; a loaded photo always gets ring colour 0.
                                photoBitmap = new BitmapDrawable(context.getResources(), inputStream);
                                colorIndex = 0;
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            Log.i(TAG, "FileNotFoundException");
                        }
                    } else {
                        if (!child.getGivenName().equals("")) {
                            photoBitmap = getInitialPicture(context, child.getGivenName());
                        }
                    }
                    circularPhotoBitmap = getCircularBitmapFrom(context, photoBitmap, colorIndex);
                    circularPhotoBitmap.setBounds(0, 0, mBitmapSize, mBitmapSize);
                }
            } else {
                // Before API 23 the same photo-then-initial logic runs with no permission check.
                if (!photoContentUri.equals("")) {
                    try {
                        InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(photoContentUri));
                        if (inputStream != null) {
                            photoBitmap = new BitmapDrawable(context.getResources(), inputStream);
                            colorIndex = 0;
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        Log.i(TAG, "FileNotFoundException");
                    }
                } else {
                    if (!child.getGivenName().equals("")) {
                        photoBitmap = getInitialPicture(context, child.getGivenName());
                    }
                }
                circularPhotoBitmap = getCircularBitmapFrom(context, photoBitmap, colorIndex);
                circularPhotoBitmap.setBounds(0, 0, mBitmapSize, mBitmapSize);
            }

        }
        return circularPhotoBitmap;
    }

    /**
     * Maps a name's first character, lowercased in the default locale, to a drawable of that name
     * in this package, so "Anna" looks up a resource named "a". getIdentifier returns 0 when no
     * such drawable exists, and then the default contact icon is used. An empty name returns null,
     * so callers test for an empty name first.
     */
    static BitmapDrawable getInitialPicture(Context context, String givenName) {
        BitmapDrawable photoBitmap = null;
        String initial;
        if (!givenName.equals("")) {
            initial = givenName.substring(0, 1);
            initial = initial.toLowerCase();
            int resID = context.getResources().getIdentifier(initial, "drawable",
                    context.getPackageName());
            if (resID == 0) {
                photoBitmap = (BitmapDrawable)
                        ContextCompat.getDrawable(context, R.drawable.ic_contact_picture);
            } else {
                photoBitmap = (BitmapDrawable)
                        ContextCompat.getDrawable(context, resID);
            }
        }
        return photoBitmap;
    }
}
