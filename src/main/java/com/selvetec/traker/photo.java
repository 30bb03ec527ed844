/*
 * Runs a camera screen that either takes JPEG photos or records MP4 video, and passes each photo
 * with its comment or document type to PhotoSavePromptTask. The activity is its own camera,
 * autofocus, picture and surface callback. onResume opens the camera and picks the focus, flash,
 * picture and preview settings. surfaceCreated attaches the preview, sizes the view and sets
 * captureWaiting. The photo path then runs takePhoto, then onAutoFocus (when autofocus is used),
 * then onPictureTaken, which restarts the preview. Video uses startRecording and releaseRecorder,
 * which unlock and relock the same camera. onPause releases the camera.
 */
package com.selvetec.traker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetec.other.ColoredSpinnerAdapter;
import com.selvetec.other.ObjectSpinnerAdapter;
import com.selvetec.seller.PillUtils;
import com.selvetec.sync.PhotoSavePromptTask;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class photo extends Activity implements AutoFocusCallback, PictureCallback, PreviewCallback, SurfaceHolder.Callback, OnClickListener {
	/**
	 * Opened in onResume and released and set to null in onPause, so it is null while the activity
	 * is paused; during recording it is unlocked and owned by the recorder.
	 */
	Camera camera;
	/**
	 * Holder of the preview surface; startRecording also gives its surface to MediaRecorder as the
	 * preview display.
	 */
	SurfaceHolder surfaceHolder;
	private SurfaceView previewSurface;
	
	/**
	 * Set in onResume from the supported focus modes, and from the chosen focusMode when one is
	 * applied; takePhoto uses it to choose between capture through autofocus and direct capture.
	 */
	private boolean autoFocusSupported = false;
	private Size pictureSize = null;
	private Size previewSize = null;
	/**
	 * The preferred focus and flash modes from preferences, kept only when the camera lists them
	 * (flash may also be forced by the alternative-flash setting).
	 */
	private String focusMode = null;
	private String flashMode = null;
	
	TextView timeLabel = null;
	TextView addressLabel = null;
	
	Handler handler = null;
	/**
	 * ClockUpdater runnable, started at the end of onResume and removed from the handler in
	 * onDestroy.
	 */
	Runnable previewRunnable = null;
	LocationInfoTask session = null;
	EditText commentEdit = null;
	Spinner docTypeSpinner = null;
	private ImageView flashIcon;
	private Spinner flashSpinner;
	
	ImageView photoButton;
    private View logoInfoView;
	
	String goodsName;
	private String goodsGuid;
	
	private String ttCode;
	private String ttComment;
	private int taskId;
	
	/**
	 * recordStartTime is taken from SystemClock.elapsedRealtime when recording starts, so it is
	 * unaffected by wall-clock changes.
	 */
	long recordStartTime, lastTime = 0;
	File videoFile;
	MediaRecorder recorder;
	
	/**
	 * isVideo comes from the "is_video" extra; recording is true only between a successful
	 * recorder.start and resetRecording.
	 */
	boolean isVideo = false, recording = false;

	DialogInterface.OnClickListener dialogPositiveListener = new PhotoSaveClickListener(this);
	DialogInterface.OnClickListener dialogNegativeListener = new PhotoDeleteClickListener(this);

	/**
	 * Поворачивает изображение камеры через рефлексию
	 */
    private static void setCameraDisplayOrientation(Camera camera, int angle) {
		// Any failure during the reflective lookup or call is swallowed, so on failure the preview
		// simply stays unrotated.
		try {
			Method setDisplayOrientation = camera.getClass().getMethod("setDisplayOrientation", int.class);
			if (setDisplayOrientation != null) {
				setDisplayOrientation.invoke(camera, angle);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True while a preview is running and ready for one capture; it is cleared when a picture is
	 * requested or the camera is released, and set again in surfaceCreated and onPictureTaken
	 * after the preview starts.
	 */
	private boolean captureWaiting = false;
	
	/**
	 * Запускает съемку фото: через автофокус, если он поддерживается, иначе сразу
     *
	 */
	final void takePhoto() {
		try {
			// With autofocus the capture itself happens later in onAutoFocus, which checks
			// captureWaiting there.
			if (autoFocusSupported) {
				camera.autoFocus(this);
			} else if (captureWaiting) {
				gps_timer.logAsync("Запрос снимка без фокуса!", 0);
				// Only the JPEG callback is given (shutter, raw and postview are null), so the
				// image arrives in onPictureTaken.
				camera.takePicture(null, null, null, this);
				captureWaiting = false;
			} else {
				gps_timer.logAsync("Ош.камеры!", 0);
			}
		} catch (Exception e) {
			gps_timer.logAsync("Camera error: " + e.getLocalizedMessage(), 0);
		}
	}

	/**
	 * Освобождает рекордер видео и возвращает камеру активити
	 */
	final void releaseRecorder() {
		// A non-null recorder means the camera was unlocked for it; the recorder is reset and
		// released first, then lock gives the camera back to this activity.
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
			camera.lock();
		}
	}

	static void resetRecording(photo activity) {
		activity.recording = false;
	}

	/**
	 * Настраивает рекордер и начинает запись видео в папку фото
	 */
	static void startRecording(photo activity) {
		// MediaRecorder requires this order: stop the preview, unlock, setCamera, sources, output
		// format, then size, bitrate and encoders, output file, preview display, prepare and
		// start.
		activity.camera.stopPreview();
		activity.recorder = new MediaRecorder();
		activity.camera.unlock();
		activity.recorder.setCamera(activity.camera);
		activity.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		activity.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		activity.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// The resolution preference is read as "WIDTHxHEIGHT", so "1280x720" sets 1280 by 720; any
		// other shape is skipped and the recorder keeps its default size.
		String videoSize = prefs_trade.getCameraResolution(activity);
		if (videoSize != null && videoSize.length() > 0) {
			String[] dimensions = videoSize.split("x");
			if (dimensions.length == 2) {
				activity.recorder.setVideoSize(Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]));
			}
		}
		// The photo-quality preference is scaled into bits per second; a quality of 80 gives
		// 8,000,000.
		AppUtils.setVideoBitRate(activity.recorder, prefs_trade.getPhotoQuality(activity) * 100000);
		// Encoder setup has its own try, so a failure here is only logged and recording is still
		// attempted.
		try {
			activity.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			activity.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		} catch (Exception e) {
			gps_timer.logAsync("Ош.setAVEncoder: " + e.getLocalizedMessage(), 0);
		}
		String photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fieldapp/photos/";
		// From Android 10 (API 29) the app-specific external files directory is used instead of
		// the shared storage root.
		if (Build.VERSION.SDK_INT >= 29) {
			photoDir = activity.getExternalFilesDir(null).getAbsolutePath() + "/photos/";
		}
		File dir = new File(photoDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is day, month, year, underscore, hours, minutes, seconds; with a prefix "A" the
		// file becomes "VID_A_" plus that stamp plus ".mp4".
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
		String fileName = gps_service.fileNamePrefix != null && gps_service.fileNamePrefix.length() > 0
				? gps_service.fileNamePrefix + "_" + timeStamp : timeStamp;
		activity.videoFile = new File(photoDir + "VID_" + fileName + ".mp4");
		activity.recorder.setOutputFile(activity.videoFile.getPath());
		activity.recorder.setPreviewDisplay(activity.surfaceHolder.getSurface());
		// If prepare fails, the recorder is released (which relocks the camera), the unfinished
		// file is deleted and recording stays false.
		try {
			activity.recorder.prepare();
		} catch (Exception e) {
			AppUtils.showMessage(activity, activity.getString(R.string.error) + ": " + e.getLocalizedMessage(), true);
			gps_timer.logAsync("Ош.медиа: " + e.getLocalizedMessage(), 0);
			activity.releaseRecorder();
			activity.videoFile.delete();
			return;
		}
		// A failed start is handled like a failed prepare, so recording becomes true only after
		// start returns.
		try {
			activity.recorder.start();
			activity.recording = true;
			activity.recordStartTime = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			AppUtils.showMessage(activity, activity.getString(R.string.error) + ": " + e.getLocalizedMessage(), true);
			gps_timer.logAsync("Ош.start медиа: " + e.getLocalizedMessage(), 0);
			activity.releaseRecorder();
			activity.videoFile.delete();
		}
	}

    /**
     * Заполняет список типов документов, отмечая типы, уже сохраненные для торговой точки
     *
     */
    public final void loadDocTypes() {
        // The current label is saved so that the same entry can be selected again after the
        // adapter is replaced.
        String selected = null;
        if (docTypeSpinner.getSelectedItem() != null) {
            selected = docTypeSpinner.getSelectedItem().toString();
        }
        // Labels and values are parallel arrays: the same index pairs a shown label with the value
        // stored in photo_log.comment.
        String[] documentTypes = getResources().getStringArray(R.array.photo_doc_types);
        String[] documentValues = getResources().getStringArray(R.array.photo_doc_values);
        if (ttCode != null && ttCode.startsWith("$LoanWF")) {
            documentTypes = getResources().getStringArray(R.array.photo_loan_types);
            documentValues = getResources().getStringArray(R.array.photo_loan_values);
        } else if (ttComment != null && PillUtils.isMppilOrDelivery(ttComment)) {
            documentTypes = PillUtils.getPhotoDescriptions(this, ttComment);

            // Оставляем только документы из списка кодов
            String documentCodes = ttComment;
            List<String> documentDescriptions = new ArrayList<>();
            Map<String, String[]> documentsMap = PillUtils.getPhotoTypes(this);
            String[] codes = documentCodes.split(";");
            // Each code with a non-null entry in the map adds the first element of that entry; for
            // "12;40" where only "12" is mapped, one value results.
            for (String code : codes) {
                if ((documentsMap.containsKey(code) ||  code.equalsIgnoreCase("911")) && documentsMap.get(code) != null)
                    documentDescriptions.add(documentsMap.get(code)[0]);
            }
            documentValues = documentDescriptions.toArray(new String[documentDescriptions.size()]);
        }
        // For each distinct comment already stored for this outlet, its position in the values
        // gives the label to mark as saved; the bounds check guards arrays of different length.
        List<String> savedDocTypes = new ArrayList<>();
        if (ttCode != null) {
            String[] savedDocs = AppUtils.queryStrings(AppUtils.tradeDbHelper, "SELECT DISTINCT comment FROM photo_log WHERE cod_clients_tt = '" + ttCode.replace("'", "") + "'");
            for (String savedDoc : savedDocs) {
                int n = Arrays.asList(documentValues).indexOf(savedDoc);
                if (n >= 0 && n < documentTypes.length) {
                    savedDocTypes.add(documentTypes[n]);
                }
            }
        }
        // The selection listener is detached while the adapter and selection change, so these
        // programmatic changes do not fire it; it is handed to a task scheduled 500 ms later.
        OnItemSelectedListener docSpinnerListener = docTypeSpinner.getOnItemSelectedListener();
        docTypeSpinner.setOnItemSelectedListener(null);
        ColoredSpinnerAdapter coloredAdapter = new ColoredSpinnerAdapter(this, documentTypes, savedDocTypes.toArray(new String[savedDocTypes.size()]));
        coloredAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        docTypeSpinner.setAdapter(coloredAdapter);
        if (selected != null) {
            int selectedIndex = Arrays.asList(documentTypes).indexOf(selected);
            // Index 0 is not restored, because a new adapter starts there anyway; -1 means the old
            // label no longer exists.
            if (selectedIndex > 0) {
                docTypeSpinner.setSelection(Arrays.asList(documentTypes).indexOf(selected));
            }
        }
        if (docSpinnerListener != null) {
            new Timer().schedule(new DelayedSpinnerListenerTask(this, docSpinnerListener), 500L);
        }
    }

    @Override
	public void onAutoFocus(boolean success, Camera camera) {
		// A picture is taken only when focus succeeded and the preview is armed; every other case
		// shows the autofocus-failure message.
		if (success && captureWaiting) {
			gps_timer.logAsync("Запрос снимка...", 0);
			this.camera.setPreviewCallback(null);
			try {      
				camera.takePicture(null, null, null, this);
			} catch (Exception e) {
				gps_timer.logAsync("Ош.takePicture: " + e.getLocalizedMessage(), 0);
				AppUtils.showMessage(this, e.getLocalizedMessage(), false);
			}
			// Cleared whether or not takePicture threw; only a restarted preview arms it again.
			captureWaiting = false;
		} else {
            AppUtils.showMessage(this, getString(R.string.af_failure), false);
		}				
	}
	
	@Override
	public void onClick(View v) {}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and requestWindowFeature must come before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_v2);
        
        previewSurface = (SurfaceView) findViewById(R.id.SurfaceView_Preview);
        surfaceHolder = previewSurface.getHolder();
        // Registering the activity makes surfaceCreated attach the camera once the surface exists.
        surfaceHolder.addCallback(this);
        // Push buffers were required for camera preview on older Android versions; newer ones
        // ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        logoInfoView = findViewById(R.id.imageView_logoInfo);
        logoInfoView.setOnClickListener(new PhotoHomeClickListener(this));
        
        photoButton = (ImageView) findViewById(R.id.imageView_getPhoto);
        photoButton.setOnClickListener(new VideoButtonClickListener(this));

        ttCode = getIntent().getStringExtra("tt_cod");
        ttComment = getIntent().getStringExtra("tt_comment");

        isVideo = getIntent().getBooleanExtra("is_video", false);

        TextView commentLabel = (TextView) findViewById(R.id.textView_photo_comment_label);
        commentLabel.setBackgroundColor(Color.WHITE);
        commentEdit = (EditText) findViewById(R.id.textView_photo_comment);
        docTypeSpinner = (Spinner) findViewById(R.id.spinner_photo_type);
        /*
       Для серверов 26, 36, 37, 41 тип документа выбирается из списка
        */
        if (home.serverIndex == 26 || home.serverIndex == 36 || home.serverIndex == 37 || home.serverIndex == 41) {
            commentEdit.setVisibility(View.GONE);
            docTypeSpinner.setVisibility(View.VISIBLE);
            commentLabel.setText(getString(R.string.document_type));
            if (ttCode != null && ttCode.startsWith("$LoanWF")) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.photo_loan_types));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                docTypeSpinner.setAdapter(adapter);
            } else if (ttComment != null && PillUtils.isMppilOrDelivery(ttComment)) {
                ObjectSpinnerAdapter adapter = new ObjectSpinnerAdapter(this, PillUtils.getPhotoDescriptions(this, ttComment));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                docTypeSpinner.setAdapter(adapter);
            } else if (home.serverIndex == 36) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.photo_doc_types_kz));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                docTypeSpinner.setAdapter(adapter);
            } else if (home.serverIndex == 37) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.photo_doc_types_diamant));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                docTypeSpinner.setAdapter(adapter);
            } else if (home.serverIndex == 41) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.photo_doc_types_newstyle));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                docTypeSpinner.setAdapter(adapter);
            }
            if (home.serverIndex == 26) {
                loadDocTypes();
            }
        }
        // Attached for every server, even when the spinner stays hidden.
        docTypeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        
        View commentKeyboardBar = findViewById(R.id.linearLayout_LowBarComment);
        // The comment bar stays unless the "hide_comment" extra is set or comments are off in
        // preferences; in video mode the label goes back to "comment" even where it was set to
        // document type.
        if (!getIntent().getBooleanExtra("hide_comment", false) && prefs_trade.isPhotoComments(this)) {
            if (isVideo) {
                commentLabel.setText(getString(R.string.comment));
            }
            String presetComment = getIntent().getStringExtra("comment");
            if (presetComment != null) {
                commentEdit.setText(presetComment);
            }
        } else {
            commentKeyboardBar.setVisibility(View.GONE);
        }

        timeLabel = (TextView) findViewById(R.id.textView_photo_time_label);
		addressLabel = (TextView) findViewById(R.id.textView_photo_address_label);	
        handler = new Handler();
        previewRunnable = new ClockUpdater(this);  
        gps_timer.logAsync("Cъемка (ET)", 0);

        goodsGuid = getIntent().getStringExtra("goods_guid");
        goodsName = getIntent().getStringExtra("goods_name");

        // 0 is used when no task id was passed.
        taskId = getIntent().getIntExtra("task_id", 0);

        if (isVideo) {
        	photoButton.setImageResource(R.drawable.movie);
        }

        flashIcon = (ImageView) findViewById(R.id.imageView_setFlash);
        flashSpinner = (Spinner) findViewById(R.id.spinner_Flash);
        // Its adapter is filled in onResume from the flash modes the camera supports.
        flashSpinner.setOnItemSelectedListener(new FlashModeListener(this));
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_photo, menu);
        return true;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops further clock updates after the activity is gone.
		handler.removeCallbacks(previewRunnable);
		// A recording still running when the activity goes away is stopped and its recorder released.
		if (recorder != null) {
			try {
				// stop is called only if start succeeded; its failure is logged and the recorder
				// is still released.
				if (recording) recorder.stop();
			} catch (Exception e) {
				gps_timer.logAsync("Ош.stop медиа: " + e.getLocalizedMessage(), 0);
			}
			recorder.release();
			recorder = null;
			resetRecording(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int key, KeyEvent Msg) {
		boolean result = true;
		// Back finishes the activity; the focus and camera keys take a photo only while a camera
		// is open; other keys return false and are handled by default.
		if (key == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (camera != null && (key == KeyEvent.KEYCODE_FOCUS || key == KeyEvent.KEYCODE_CAMERA)) {
			takePhoto();
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;        
		switch (item.getItemId()) {
			case R.string.photo_create:
				// The menu action goes through the same click listener as the on-screen button.
				photoButton.performClick();
				break;
			default:
				result = false;
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The preview callback is removed before stopping and releasing; nulling the camera
			// makes onResume open a fresh one and makes onKeyDown ignore the capture keys.
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
				captureWaiting = false;
			}	
		} catch (Exception e) {
			gps_timer.logAsync("Ош.Camera close: " + e.getLocalizedMessage(), 0);
			Toast t = Toast.makeText(this, getString(R.string.trade_error) + ": "
					+  e.getLocalizedMessage(), Toast.LENGTH_LONG);
			// The toast is centred, with half of its default offsets.
			t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
			t.show();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
        // A null result is only logged; nothing is saved and the preview is not restarted.
        if (data != null) {
			gps_timer.logAsync("Объем получ. фото: " + Integer.toString(data.length/1024) + " кб", 0);
            // In comment mode 1 or on servers 37 and 41, the selected document type replaces any
            // typed comment before saving.
            if ((prefs_trade.getCommentMode(this) == 1 || home.serverIndex == 37 || home.serverIndex == 41) && docTypeSpinner.getSelectedItem() != null) {
                commentEdit.setText(docTypeSpinner.getSelectedItem().toString());
            }
        	if (commentEdit.getText().length() > 0) {
        		gps_timer.logAsync("Комментарий: " + commentEdit.getText(), 0);
        	}
        	PhotoSavePromptTask task = new PhotoSavePromptTask(this);
            // Arguments are the JPEG bytes, comment, goods GUID, outlet code, outlet comment and
            // task id; the thread-pool executor lets saves run in parallel instead of on the
            // default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data, commentEdit.getText().toString(), goodsGuid, ttCode, ttComment, taskId);
            // The preview stops after takePicture, so it is restarted and captureWaiting is set
            // again to allow the next photo.
            if (this.camera != null) {
            	this.camera.startPreview();
            	captureWaiting = true;
            }
        } else {
        	gps_timer.logAsync("Фото не получено!", 0);
        }
	}
	
	@Override 
    public boolean onPrepareOptionsMenu (Menu menu) {
		try {
			// In video mode the first menu item switches between stop and start; errors such as a
			// menu with no items are ignored.
			if (isVideo) {
				if (recording) {
					menu.getItem(0).setTitle(getString(R.string.menu_stop));
					menu.getItem(0).setIcon(android.R.drawable.ic_media_pause);
				} else {
					menu.getItem(0).setTitle(getString(R.string.menu_start));
					menu.getItem(0).setIcon(android.R.drawable.ic_media_play);				
				}
			}
		} catch (Exception e) {}
		return true;
	}

	@Override		
	public void onPreviewFrame(byte[] data, Camera camera) {}

	@SuppressWarnings("deprecation")
    @Override
	protected void onResume() {
		super.onResume();
		if (previewSurface != null) {
			try {
				// A camera left over from an earlier resume is released first, because Camera.open
				// fails while this process still holds it.
				if (camera != null) {
					camera.release();
					gps_timer.logAsync("Camera release!!!", 0);
				}
				camera = Camera.open();
				Camera.Parameters parms = camera.getParameters();
				// Auto focus support and the preferred focus mode are both taken from the
				// supported list, so an unsupported preference leaves focusMode unchanged.
				List<String> focusModes = parms.getSupportedFocusModes();
				if (focusModes != null) {
					String supportedFocus = "";
					for (String mode : focusModes) {
						if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
							autoFocusSupported = true;
						}
						if (mode.equals(prefs_trade.getCameraFocus(this))) {
							focusMode = mode;
						}
						supportedFocus = supportedFocus + mode + " ";
					}
				}			
				// The flash spinner lists every supported mode; m is the index of the preferred
				// one and is selected only when above 0, since 0 is already the default.
				List<String> flashModes = parms.getSupportedFlashModes();
                if (flashModes != null) {
                    String supportedFlash = "";
                    int n = 0;
                    int m = 0;
                    for (String mode : flashModes) {
                        if (mode.equals(prefs_trade.getCameraFlash(this))) {
                            flashMode = mode;
                            m = n;
                        }
                        supportedFlash = supportedFlash + mode + " ";
                        n++;
                    }
                    ArrayAdapter<String> adapterFlash = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, flashModes);
                    adapterFlash.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    flashSpinner.setAdapter(adapterFlash);
                    if (m > 0) {
                        flashSpinner.setSelection(m);
                    }
                }
				// A null current flash mode means no flash, so its icon and spinner are hidden.
				if (parms.getFlashMode() == null) {
					gps_timer.logAsync("Flash: нет вспышки :(", 0);
                    flashIcon.setVisibility(View.GONE);
                    flashSpinner.setVisibility(View.GONE);
                } else {
                    flashIcon.setVisibility(View.VISIBLE);
                    flashSpinner.setVisibility(View.VISIBLE);
                }
                // With the alternative-flash setting, a non-empty preferred mode is used even if
                // the camera did not list it.
                if (flashMode == null && prefs_trade.useAlternativeFlash(this)) {
                	if (prefs_trade.getCameraFlash(this).length() > 0) {
                		flashMode = prefs_trade.getCameraFlash(this);
                	}
                }
				List<Size> pictureSizes = parms.getSupportedPictureSizes();
                // The widest size with fewer pixels than the limit is chosen: at 5,000,000,
                // 2592x1944 (5,038,848) is skipped and 2048x1536 beats 1600x1200; at 2,000,000,
                // 1600x1200 (1,920,000) qualifies. On equal widths the first one listed is kept.
                int PHOTO_PIXELS_MAX = prefs_trade.isPhotoLowResolution(this) ? 2000000 : 5000000;
                if (pictureSizes != null) {
					String supporteSize = "";
					for (Size supporteSize2 : pictureSizes) {
						if (supporteSize2.width * supporteSize2.height < PHOTO_PIXELS_MAX) {
							if (pictureSize == null) {
								pictureSize = supporteSize2;
							} else {
								if (supporteSize2.width > pictureSize.width) {
									pictureSize = supporteSize2;
								}
							}
						}
						supporteSize = supporteSize + Integer.toString(supporteSize2.width) + "x" + Integer.toString(supporteSize2.height) + " ";
					}
				}			
				parms.getPictureSize();
				DisplayMetrics metrics = getResources().getDisplayMetrics(); 
				int DISPLAY_WIDTH_MAX = metrics.widthPixels;
				int DISPLAY_HEIGHT_MAX = metrics.heightPixels;
				gps_timer.logAsync("Display: " + Integer.toString(DISPLAY_WIDTH_MAX) + "x" + Integer.toString(DISPLAY_HEIGHT_MAX) + "px", 0);
				// If either display side is over 640, both limits become 640; on a 1080x1920
				// screen a listed 640x480 preview wins over 320x240.
				if (DISPLAY_WIDTH_MAX > 640 || DISPLAY_HEIGHT_MAX > 640) {
					DISPLAY_WIDTH_MAX = 640;
					DISPLAY_HEIGHT_MAX = 640;
				}
				List<Size> previewSizes = parms.getSupportedPreviewSizes();
				if (previewSizes != null) {
					String supporteSize = "";
					for (Size supporteSize2 : previewSizes) {
						if (supporteSize2.width <= DISPLAY_WIDTH_MAX && supporteSize2.height <= DISPLAY_HEIGHT_MAX) {	
							if (previewSize == null) {
								previewSize = supporteSize2;
							} else {
								if (supporteSize2.width > previewSize.width) {
									previewSize = supporteSize2;
								}
							}
						}
						supporteSize = supporteSize + Integer.toString(supporteSize2.width) + "x" + Integer.toString(supporteSize2.height) + " ";
					}
				}	
				// Parameters are written only if at least one of these was found; flash and JPEG
				// quality are also set only inside this block.
				if (pictureSize != null || previewSize != null || focusMode != null) {
					if (pictureSize != null) {						
						parms.setPictureSize(pictureSize.width, pictureSize.height);
						gps_timer.logAsync("Camera set: " + Integer.toString(pictureSize.width) + "x" + 
								Integer.toString(pictureSize.height) + "px", 0);
					}
					if (previewSize != null) {
						parms.setPreviewSize(previewSize.width, previewSize.height);
						gps_timer.logAsync("Preview set: " + Integer.toString(previewSize.width) + 
								"x" + Integer.toString(previewSize.height) + "px", 0);
					}
					if (focusMode != null) {
						parms.setFocusMode(focusMode);
						if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
							autoFocusSupported = true;
						} else {
							autoFocusSupported = false;
						}
					}						
                    if (flashMode != null) {
                        parms.setFlashMode(flashMode);
                    }
					// The same quality preference also scales the video bitrate in startRecording.
					parms.setJpegQuality(prefs_trade.getPhotoQuality(this));
					Camera.Parameters cameraParams = isVideo ? AppUtils.adjustForVideo(parms) : parms;
					camera.setParameters(cameraParams);
				}
			} catch (Exception e) {
				gps_timer.logAsync("Ош.Camera open: " + e.getLocalizedMessage(), 0);
				Toast t = Toast.makeText(this, getString(R.string.trade_error) + ": "
						+  e.getLocalizedMessage(), Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
				t.show();
				finish();
			}
			// The clock runnable starts whether or not camera setup succeeded.
			previewRunnable.run();
		}		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {}

	@SuppressWarnings("deprecation")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
		try {
			// With no open camera the NullPointerException is caught and logged here.
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
		} catch (Exception e) {
			gps_timer.logAsync("Ош. setPreviewDisplay: " + e.getLocalizedMessage(), 0);
		}
		try {
			Size size = camera.getParameters().getPreviewSize();
			// Ratio is preview width over height, for example 640x480 gives 1.333. In portrait the
			// preview is rotated 90 degrees and a 1200-pixel height gives a width of 900. In
			// landscape a 1200-pixel width gives a height of 900.
			float ratio = (float)size.width/size.height;
			int w = previewSurface.getWidth();
			int h = previewSurface.getHeight();
			ViewGroup.LayoutParams lp = previewSurface.getLayoutParams();
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				setCameraDisplayOrientation(camera, 90);
				lp.height = h;
				lp.width = (int)((float)h / ratio);
			} else {
				setCameraDisplayOrientation(camera, 0);
				lp.width = w;
				lp.height = (int)((float)w / ratio);
			}
			previewSurface.setLayoutParams(lp);
			if (camera != null) {
				// Starting the preview arms captureWaiting so the first photo can be taken.
				camera.startPreview();
				captureWaiting = true;
			}	
		} catch (Exception e) {
			gps_timer.logAsync("Ош. surfaceCreated: " + e.getLocalizedMessage(), 0);
		}
	}
	
	/**
	 * Nothing is released here; the camera is released in onPause and any recorder in onDestroy.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
    
}
