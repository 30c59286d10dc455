package com.lanmero.soft.beegnostic_demo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Главный экран: запись звука улья для анализа (Result) или для проверки микрофона (Test)
 */
public class MainActivity extends Activity {

    public static final int SAMPLE_RATE = 8000; // Частота дискретизации, которую ожидает Result
    public static final String SAMPLES_FILE = "samples.txt"; // Файл с выборкой для Result

    public final Handler uiHandler = new Handler(); // Для взаимодействия с потоком

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    // Запись 5 секунд и анализ
    public void analyse(View view){
        record(5, false);
    }

    // Запись 1 секунды и проверка уровня сигнала
    public void testMicrophone(View view){
        record(1, true);
    }

    /**
     * Records the given number of seconds on a worker thread, then starts Test with the signal's
     * root mean square as "vkr", or writes the samples to SAMPLES_FILE and starts Result. Without
     * RECORD_AUDIO it only asks for it.
     */
    public void record(final int seconds, final boolean micTest){
        if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        Thread thread = new Thread(new Runnable()
        {
            public void run(){
                short[] data = new short[seconds * SAMPLE_RATE];
                int count = readMicrophone(data);
                final Intent intent;
                if(micTest){
                    double sum = 0;
                    for(int i = 0; i < count; i++){
                        sum = sum + (double) data[i] * data[i];
                    }
                    intent = new Intent(MainActivity.this, Test.class);
                    intent.putExtra("vkr", Math.sqrt(sum / Math.max(count, 1)));
                }
                else{
                    saveSamples(data, count);
                    intent = new Intent(MainActivity.this, Result.class);
                    intent.putExtra("fileName", SAMPLES_FILE);
                    intent.putExtra("visual", 1);
                }
                uiHandler.post(new Runnable() {
                    public void run(){
                        startActivity(intent);
                    }
                });
            }
        });
        thread.start();
    }

    // Чтение data.length значений с микрофона; возвращает число прочитанных
    public int readMicrophone(short[] data){
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2 * SAMPLE_RATE);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recorder.startRecording();
        int count = 0;
        while(count < data.length){
            int read = recorder.read(data, count, data.length - count);
            if(read <= 0){
                break;
            }
            count = count + read;
        }
        recorder.stop();
        recorder.release();
        return count;
    }

    // Запись выборки в файл: первая строка - число значений, затем по одному значению в строке
    public void saveSamples(short[] data, int count){
        try (Writer out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(new File(getFilesDir(), SAMPLES_FILE)), "UTF8"))) {
            out.append(Integer.toString(count)).append("\n");
            for (int i = 0; i < count; i++) {
                out.append(Short.toString(data[i])).append("\n");
            }
        }
        catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }
}
