package cyritix.droid.mitra.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import cyritix.droid.mitra.util.Prop;

/**
 * Records video from the back camera to Prop.EMGCY_VIDEO_PATH until stopped (StopVideoReceiver
 * stops it 12 s after the fifth power press); then the emergency message follows with the video.
 */
public class BackgroundVideoRecorder extends Service {

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording keeps the running recording.
        if (mMediaRecorder == null) {
            startRecording();
        }
        return START_NOT_STICKY;
    }

    private void startRecording() {
        try {
            mCamera = Camera.open();
            // The camera needs a preview surface to record; a texture nobody draws will do.
            mCamera.setPreviewTexture(new SurfaceTexture(10));
            mCamera.unlock();

            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setOutputFile(Prop.EMGCY_VIDEO_PATH);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            Log.e(getClass().getSimpleName(), "Recording to " + Prop.EMGCY_VIDEO_PATH);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Unable to record video: " + e);
            release();
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // Thrown when nothing was recorded.
                Log.e(getClass().getSimpleName(), "Unable to stop recording: " + e);
            }
        }
        release();
        SendMessageIntentService.startActionEmergency(this);
        super.onDestroy();
    }

    /**
     * Releases the recorder, then gives the camera back.
     */
    private void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }
}
