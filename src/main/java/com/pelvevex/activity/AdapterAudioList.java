/*
 * Binds a list of MusicData entries to RecyclerView rows showing album art, title, duration, file
 * size and extension, and lets each row open a popup menu or a playback dialog. Menu actions
 * (delete, rename, share, set-as) each open their own dialog and, on success, edit musicList and
 * refresh the list. Playback state is static and shared by every adapter instance: one
 * MediaPlayer, the dialog's seek bar and time labels, and music_path, which a row click sets
 * before play_popup runs. preparePlayer loads music_path and starts seekUpdation, which reposts
 * itself through seekHandler until resetPlayer removes it on dismiss.
 */
package com.pelvevex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evtavia.funnyvoicechanger.CustomEditText;
import com.evtavia.funnyvoicechanger.Helper;
import com.evtavia.funnyvoicechanger.R;
import com.pelvevex.libs.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AdapterAudioList extends RecyclerView.Adapter<AdapterAudioList.MyViewHolder> {

    /**
     * Base content URI for album-level art; getAlbumArtUri appends an album id to it.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Display size in pixels, overwritten by each constructor call; play_popup scales corner
     * radii, the play button and the seek thumb against a 1080 by 1920 reference.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * The single player shared across adapters and dialogs; resetPlayer and preparePlayer act on
     * this one instance.
     */
    static MediaPlayer mp;
    /**
     * Seek bar and time labels of the latest playback dialog, reassigned in play_popup and read by
     * seekUpdation on every tick.
     */
    static SeekBar player_seek;
    static TextView start_time;
    static TextView end_time;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initializes this class.
     */
    static Handler seekHandler = new Handler();
    static ImageView play_pause;
    static Dialog dialog;
    /**
     * Path of the track to play; preparePlayer reads this field, not the path passed to
     * play_popup, so it must be set first.
     */
    public static String music_path;
    /**
     * One tick of the progress loop: each run refreshes the dialog and schedules the next run.
     */
    static Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    /**
     * Backing rows; delete and rename remove or replace entries in this same list, so the caller's
     * list changes too.
     */
    ArrayList<MusicData> musicList;
    ImageLoader imgLoader;
    private Context ctx;

    public AdapterAudioList(Context ctx, ArrayList<MusicData> musicList) {

        this.musicList = musicList;
        this.ctx = ctx;
        screenWidth = this.ctx.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.ctx.getResources().getDisplayMetrics().heightPixels;
        // Replaces the shared static player each time an adapter is built, releasing the one
        // created earlier.
        if (mp != null)
            mp.release();
        mp = new MediaPlayer();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates without attaching (false) because RecyclerView attaches the row itself.
        return new MyViewHolder(inflater.inflate(R.layout.myalbum_row_music, parent, false));
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The image URI is chosen by getAlbumArtUri; the default artwork shows while it loads.
        Glide.with(ctx)
                .load(getAlbumArtUri(musicList.get(position).Id, musicList.get(position).Album_id)).placeholder(R.drawable.ic_default_artwork).centerCrop()
                .into(holder.image_preview);

        // Alternating backgrounds: even positions white, odd positions light grey.
        if (position % 2 == 0) {
            holder.cell_layout.setBackgroundColor(Color.WHITE);
        } else {
            holder.cell_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }

        holder.file_name.setText("" + musicList.get(position).Title);
        // Duration is divided by 1000 with integer division before formatting, so 125900 becomes
        // 125.
        holder.duration.setText(Utils.formatDuration(ctx, musicList.get(position).Duration / 1000));
        // File.length returns 0 for a missing file, so such a row shows 0 KB.
        float get_songsize = new File(musicList.get(position)._Data).length();

        // Sizes under 1048576 bytes show in KB, larger ones in MB, rounded to whole units, e.g.
        // 1572864 bytes shows "2 MB".
        if (get_songsize < 1024 * 1024) {
            holder.file_size.setText((Math.round(get_songsize / 1024) + " KB"));
        } else {
            holder.file_size.setText((Math.round(get_songsize / (1024 * 1024)) + " MB"));
        }

        // The extension label is derived from the file path in _Data.
        holder.formate_text.setText(Utils.getFileExtensionName(musicList.get(position)._Data));

        // Each bind attaches new listeners that capture this bind's position, which the menu
        // actions use to index musicList.
        holder.menu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(ctx, v);
                // Inflating the Popup using xml file
                popup.inflate(R.menu.song_extra_menu);
                popup.show();
                // Click listener on popup menu items
                popup.setOnMenuItemClickListener(new MenuItemClickListener());
            }

            class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Rename is handled outside the switch; delete, share and set-as are matched
                    // by id, and any other id does nothing.
                    int id = menuItem.getItemId();
                    if (id != R.id.rename) {
                        switch (id) {
                            case R.id.action_delete:
                                delete(musicList.get(position), position);
                                break;
                            case R.id.action_share:
                                share(musicList.get(position));
                                break;
                            case R.id.set_as:
                                setas(musicList.get(position), position);
                                break;
                        }
                    } else {
                        rename(musicList.get(position), position);
                    }
                    return false;
                }
            }
        });

        holder.cell_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // music_path is stored before play_popup because preparePlayer loads from that
                // static field.
                music_path = musicList.get(position)._Data;
                play_popup(musicList.get(position)._Data);
            }
        });
    }

    /**
     * Album_id of zero or more gives the album art URI with that id appended, e.g. 7 gives
     * .../albumart/7; a negative Album_id falls back to the per-track URI built from id.
     */
    public static Uri getAlbumArtUri(Long id, Long Album_id) {
        String artUri = "content://media/external/audio/media/" + id
                + "/albumart";
        if (Album_id >= 0)
            return ContentUris.withAppendedId(ALBUM_ART_URI, Album_id);
        else
            return Uri.parse(artUri);
    }

    /**
     * Shares the file through a FileProvider content URI so the receiving app can read it, with
     * the share string and Helper.store_link as text. FileProvider throws when the path is outside
     * its configured roots, and any exception here is only printed.
     */
    public void share(MusicData musicData) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("audio/*");
            Uri path = FileProvider.getUriForFile(ctx, Helper.file_provider, new File(musicData._Data));
            sendIntent.putExtra(Intent.EXTRA_STREAM, path);
            sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.share_string) + " " + Helper.store_link);
            ctx.startActivity(Intent.createChooser(sendIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation in a dialog that outside touches cannot close; only the OK button
     * deletes.
     */
    public void delete(MusicData music, int position) {

        final Dialog alert_dialog = new Dialog(ctx, R.style.NewDialog);
        alert_dialog.setContentView(R.layout.dialog_permission_alert);
        alert_dialog.setCanceledOnTouchOutside(false);
        alert_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView convert_image = alert_dialog.findViewById(R.id.convert_image);
        convert_image.setImageResource(R.drawable.ic_delete_video);

        TextView message_text = alert_dialog.findViewById(R.id.message_text);
        TextView ok_text = alert_dialog.findViewById(R.id.ok_text);
        ok_text.setAllCaps(true);
        ok_text.setText(ctx.getResources().getString(R.string.delete));

        ImageView cancel_image = alert_dialog.findViewById(R.id.cancel_image);
        cancel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_dialog.dismiss();
            }
        });

        message_text.setText(ctx.getResources().getString(R.string.delete_alert) + " " + music.Title + " ?");
        TextView deleteText = alert_dialog.findViewById(R.id.processname);
        deleteText.setText(ctx.getResources().getString(R.string.delete));
        ok_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_dialog.dismiss();

                // Deletes by MediaStore id through Utils.deleteAudioFiles; the row is removed only
                // when that call reports true.
                if (Utils.deleteAudioFiles(ctx, new long[]{
                        music.Id
                })) {
                    try {
                        musicList.remove(position);
                        notifyDataSetChanged();
                        // When the last row goes, the activity's empty-state view is shown through
                        // the static MyAlbumActivity.no_data_relative.
                        if (musicList.size() == 0) {
                            MyAlbumActivity.no_data_relative.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }

                }
            }
        });

        alert_dialog.show();
    }

    /**
     * Renames only the MediaStore title of the track; the file on disk and its _Data path stay the
     * same.
     */
    public void rename(MusicData music, int position) {
        final Dialog alert_dialog = new Dialog(ctx, R.style.NewDialog);
        alert_dialog.setContentView(R.layout.dialog_enter_file_name);
        alert_dialog.setCanceledOnTouchOutside(false);
        alert_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView convert_image = alert_dialog.findViewById(R.id.convert_image);
        CustomEditText filename_edittext = alert_dialog.findViewById(R.id.filename_edittext);
        ImageView cancel_image = alert_dialog.findViewById(R.id.cancel_image);
        TextView ok_text = alert_dialog.findViewById(R.id.ok_text);
        TextView error_message_text = alert_dialog.findViewById(R.id.error_message_text);
        TextView all_done_text = alert_dialog.findViewById(R.id.all_done_text);
        all_done_text.setText(ctx.getResources().getString(R.string.rename));
        convert_image.setImageResource(R.drawable.ic_save_file);
        filename_edittext.setText(music.Title);

        cancel_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alert_dialog.dismiss();
            }
        });
        ok_text.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                String fileName = filename_edittext.getText().toString();
                // An empty name keeps the dialog open and shows the error; the watcher blanks the
                // error text once the user edits the field.
                if (fileName.isEmpty()) {
                    error_message_text.setVisibility(View.VISIBLE);
                    AppApplication.addClearErrorWatcher(filename_edittext, error_message_text);
                    return;
                }
                alert_dialog.dismiss();
                final ContentResolver resolver = ctx.getContentResolver();
                final ContentValues contentValues = new ContentValues();
                final String where = MediaStore.Audio.Media._ID + "=?";
                final String[] whereVal = {Long.toString(music.Id)};
                contentValues.put(MediaStore.Audio.Media.TITLE, fileName);
                // Updates the row whose _ID equals music.Id; exactly one updated row counts as
                // success.
                int result = resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues, where, whereVal);
                if (result == 1) {
                    try {
                        // Replaces the entry with a copy that differs only in Title, keeping every
                        // other field of music.
                        MusicData musicData = new MusicData(music.Id, fileName, music.Artist, music.Album, music.Duration, music.Track, music.Artist_id, music.Album_id, music._Data, music.Year, music.Composer);
                        musicList.set(position, musicData);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }
        });
        alert_dialog.show();
    }

    /**
     * Offers ringtone, alarm and notification choices; each dismisses the dialog and passes its
     * RingtoneManager type to setTone with the track's path.
     */
    public void setas(final MusicData music, int position) {

        final Dialog set_as_dialog = new Dialog(ctx, R.style.NewDialog);
        set_as_dialog.setContentView(R.layout.dialog_set_as);
        set_as_dialog.setCanceledOnTouchOutside(false);
        set_as_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView cancel_image = set_as_dialog.findViewById(R.id.cancel_image);
        cancel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set_as_dialog.dismiss();
            }
        });

        TextView set_as_alarmtone = set_as_dialog.findViewById(R.id.set_as_alarmtone);
        TextView set_as_notification = set_as_dialog.findViewById(R.id.set_as_notificationtone);
        TextView set_as_ringtone = set_as_dialog.findViewById(R.id.set_as_ringtone);

        set_as_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set_as_dialog.dismiss();
                setTone(RingtoneManager.TYPE_RINGTONE, music._Data);
            }
        });

        set_as_alarmtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set_as_dialog.dismiss();
                setTone(RingtoneManager.TYPE_ALARM, music._Data);
            }
        });

        set_as_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                set_as_dialog.dismiss();
                setTone(RingtoneManager.TYPE_NOTIFICATION, music._Data);
            }
        });

        set_as_dialog.show();

    }

    @SuppressLint("WrongConstant")
    private void setTone(int ringtoneType, String fullPath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Utils.setAsRingtone(ctx, fullPath, ringtoneType);
        } else {
            if (Settings.System.canWrite(ctx)) {
                Utils.setAsRingtone(ctx, fullPath, ringtoneType);
            } else {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                    // NEW_TASK lets the intent start from a context that may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Holds the row views looked up once per inflated row; file_size is bound to the view with id
     * video_size.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image_preview;
        TextView file_name;
        TextView file_size;
        TextView duration;
        TextView formate_text;

        LinearLayout cell_layout;
        LinearLayout menu_layout;

        public MyViewHolder(View itemView) {
            super(itemView);

            image_preview = itemView.findViewById(R.id.image_preview);
            file_name = itemView.findViewById(R.id.file_name);
            duration = itemView.findViewById(R.id.duration);
            file_size = itemView.findViewById(R.id.video_size);
            formate_text = itemView.findViewById(R.id.formate_text);
            cell_layout = itemView.findViewById(R.id.cell_layout);
            menu_layout = itemView.findViewById(R.id.menu_layout);

        }
    }

    /**
     * Builds the playback dialog, prepares the player from music_path and starts playback;
     * audio_path only names the file in the failure toast.
     */
    public void play_popup(String audio_path) {
        try {

            dialog = new Dialog(ctx);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_play);
            RelativeLayout main_layout = dialog.findViewById(R.id.mainlay);
            // Rounds all four corners of the background shape by screenWidth*20/1080 pixels in
            // integer math, e.g. 20 on a 1080-wide screen and 13 on a 720-wide one.
            GradientDrawable shapes = (GradientDrawable) main_layout.getBackground().getCurrent();
            shapes.setCornerRadii(new float[]{screenWidth * 20 / 1080, screenWidth * 20 / 1080, screenWidth * 20 / 1080, screenWidth * 20 / 1080, screenWidth * 20 / 1080, screenWidth * 20 / 1080, screenWidth * 20 / 1080, screenWidth * 20 / 1080});
            start_time = dialog.findViewById(R.id.start_time);
            end_time = dialog.findViewById(R.id.end_time);
            play_pause = dialog.findViewById(R.id.play_pause);
            player_seek = dialog.findViewById(R.id.player_seek);
            // Prepares before the listeners are attached and before the performClick below, which
            // needs a prepared player.
            preparePlayer(play_pause);

            // The play button is 80 reference pixels each way, scaled by width and height
            // separately, e.g. 80 by 80 on a 1080 by 1920 screen.
            RelativeLayout.LayoutParams play_pause_params = new RelativeLayout.LayoutParams(screenWidth * 80 / 1080, screenHeight * 80 / 1920);
            play_pause_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            play_pause.setLayoutParams(play_pause_params);

            Bitmap thumb_bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.thumb2);

            // The thumb becomes a square whose side is the bitmap's width times screenWidth/1080.
            int thumb_size = (screenWidth * thumb_bitmap.getWidth() / 1080);
            player_seek.setThumb(new BitmapDrawable(ctx.getResources(), Bitmap.createScaledBitmap(thumb_bitmap, thumb_size, thumb_size, true)));

            play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles between pause and play and swaps the icon to match the new state.
                    if (mp.isPlaying()) {
                        mp.pause();

                        play_pause.setImageResource(R.drawable.play5);
                    } else {
                        mp.start();
                        play_pause.setImageResource(R.drawable.pause5);

                    }
                }
            });

            player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player; the progress set by seekUpdation on every
                    // tick also fires this callback and must not seek.
                    if (fromUser)
                        mp.seekTo(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The player is prepared but not playing, so this click starts playback and shows the
            // pause icon.
            play_pause.performClick();

            // Any dismiss (back, outside touch or the host's destroy) resets the player.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    resetPlayer();
                }
            });


            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx, "Unable to play " + new File(audio_path).getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the player to the idle state so it accepts a new data source, and stops the progress
     * loop.
     */
    static void resetPlayer() {
        if (mp != null) {
            mp.reset();
            seekHandler.removeCallbacks(run);
        }
    }

    /**
     * Resets, loads music_path, prepares synchronously and sizes the seek bar to the duration in
     * milliseconds before starting the progress loop; any failure is only printed.
     */
    static void preparePlayer(final ImageView play_pause) {

        resetPlayer();
        try {
            mp.setDataSource(music_path);
            mp.prepare();
            mp.setVolume(1f, 1f);

            // On completion only the icon returns to play; the progress loop keeps running.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    play_pause.setImageResource(R.drawable.play5);
                }
            });

            player_seek.setMax(mp.getDuration());
            seekUpdation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats both times as mm:ss, e.g. 125000 ms gives 2 minutes and 125 minus 120 = 5 seconds,
     * shown as 02:05.
     */
    static void seekUpdation() {
        int duration = mp.getDuration();
        int current = mp.getCurrentPosition();

        String duration_time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        String current_time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(current), TimeUnit.MILLISECONDS.toSeconds(current) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(current)));

        start_time.setText(current_time);
        end_time.setText(duration_time);

        player_seek.setProgress(mp.getCurrentPosition());
        // Reposts run after 10 ms, so the loop continues until resetPlayer removes the callback.
        seekHandler.postDelayed(run, 10);
    }
}
