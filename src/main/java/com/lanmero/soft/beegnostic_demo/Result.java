/*
 * Loads a recorded sample file in the background, analyses it, and shows one computed ratio on the
 * result screen. onCreate starts an endless spin on the head image and reads the file name and
 * effect flag from the intent. onStart then runs a worker thread that loads and trims the samples,
 * removes their mean, and averages Hamming-windowed FFT magnitude spectra over overlapping frames.
 * The worker posts uiUpdater to the main-thread handler, and updateResults computes the ratio of
 * spectrum RMS in the 210–240 Hz band to the 200–400 Hz band, saves it, and colours the first
 * result row. The numeric fields are state shared between these steps, so the order load,
 * spectrum, update must hold.
 */
package com.lanmero.soft.beegnostic_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Результаты анализа
 */
public class Result extends Activity {

    public String fileName = ""; // Имя файла с выборкой данных
    public int visualFlag = 0;			 // Визуальный эффект, если равно 1
    public String infoText = ""; // Информационное сообщение, выводимое в диалоговом окне

    /**
     * trimSamples overwrites this starting value before it is used.
     */
    public int trimCount = 38; // Число первых значений выборки, отбрасываемых при загрузке
    public int sampleRate; // Частота дискретизации исходного сигнала
    public int sampleCount; // Количество значений в выборке
    public int frameCount; // Количество стоп-кадров
    public int fftSize; // Количество значений для БПФ
    /**
     * Base-2 logarithm of fftSize (14 for 16384), which is the number of butterfly stages fft
     * runs.
     */
    public int fftOrder;
    public int hopSize; // Шаг между стоп-кадрами

    public double energy;		// Энергия колебаний; после загрузки - корень из энергии, деленной на число значений
    public double diffEnergy;	// Разностная энергия колебаний

    /**
     * Holds a single element at index 0, which updateResults fills and saveResult writes out.
     */
    public double[] resultValue; // Вычисленные параметры

    /**
     * All sample and spectrum arrays are indexed from 1; element 0 is allocated but never written.
     */
    public double[] samples; // Значения выборки
    public double[] window; // Значения, получаемые на выходе функции окна
    public double[] spectrum;		// Спектр сигнала
    public double[] realPart;		// Вещественная часть спектра
    public double[] imagPart;		// Мнимая часть спектра
    public double[] frequencies;	// Значения частоты
    public double[] averageSpectrum; // Усредненный по времени спектр сигнала
    public double[] frameSpectrum; // Значения спектра для одного стоп-кадра

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and its posts run on the UI thread.
     */
    public final Handler uiHandler = new Handler(); // Для взаимодействия с потоком
    public Thread worker; // Поток анализа, запускаемый в onStart
    /**
     * Refers to the same view, R.id.imageView1, that updateResults later looks up as headImage.
     */
    public ImageView resultImage;
    /**
     * Holds the endless spin set up in onCreate, and is later replaced by the one-turn spin in
     * updateResults.
     */
    public RotateAnimation spinAnimation;

    /**
     * Диалоговое окно, предлагающее загрузить полную версию приложения
     */
    public void showDownloadDialog(){
        // The negative button only dismisses the dialog. The positive button opens the address in
        // url through an ACTION_VIEW intent.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.download_beegnostic));
        dialog.setMessage(getString(R.string.beegnosticfull));
        dialog.setIcon(R.drawable.ic_help_black_24dp);
        dialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.cancel();
                    }
                });
        dialog.setPositiveButton(getString(R.string.download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = "https://play.google.com/store/apps/details?id=com.lanmero.soft.beegnostic";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    }
                });
        dialog.create().show();
    }

    /**
     * Runs an in-place radix-2 decimation-in-frequency FFT over realPart[1..fftSize] and
     * imagPart[1..fftSize]. fftSize must equal 2 to the power fftOrder, which loadSamples sets to
     * 16384 and 14. Each stage halves the span pl, combines pairs nwpw apart, and multiplies each
     * difference by e^(-i*lambda), giving a forward transform. Outputs come out in bit-reversed
     * order and are reordered at the end.
     */
    public void fft(){	 // Реализация алгоритма БПФ
        int i, il, pl, sl, ip;
        pl = fftSize;

        for(sl = 1; sl <= fftOrder; sl++){
            int nwpw = pl / 2;
            // 6.28318531 is 2π, so step is the twiddle angle per index within the current span.
            double step = 6.28318531 / pl;
            double lambda = 0;

            for (ip = 1; ip <= nwpw; ip++){
                // Cosine and sine are taken before lambda advances, so pass ip uses angle
                // (ip-1)*step, and ip = 1 uses angle 0.
                double cosl = Math.cos(lambda);
                double sinl = Math.sin(lambda);
                lambda = ip * step;
                // i walks each block of length pl, and i with il = i + nwpw forms the butterfly
                // pair. In the first stage pl = 16384 and nwpw = 8192, so element 1 pairs with
                // 8193.
                for (i = ip; i <= fftSize; i = i + pl ){
                    il = i + nwpw;
                    double rwil = (realPart[i] - realPart[il]);
                    realPart[i] = (realPart[i] + realPart[il]);
                    double iwil = (imagPart[i] - imagPart[il]);
                    imagPart[i] = (imagPart[i] + imagPart[il]);
                    realPart[il] = cosl * rwil + sinl * iwil;
                    imagPart[il] = cosl * iwil - sinl * rwil;
                }
            }
            pl = nwpw;
        }
        // Перестановка элементов в бит-реверсном порядке
        int ml = fftSize - 1;
        // Performs a one-based bit-reversal: mj tracks the reversed partner of mr. Each pair is
        // swapped once, when mr < mj, and indices 1 and fftSize stay in place.
        int mj = 1;
        for(int mr = 1; mr <= ml; mr++){
            if (mr >= mj){
                il  = fftSize / 2;
            }
            else{
                double tempr = realPart[mj];
                double tempi = imagPart[mj];

                realPart[mj] = realPart[mr];
                imagPart[mj] = imagPart[mr];
                realPart[mr] = tempr;
                imagPart[mr] = tempi;
                il  = fftSize / 2;
            }

            // Propagates the carry of the reversed increment. With fftSize 8, after mr = 1 mj
            // becomes 5, so positions 2 and 5 (0-based 1 and 4, binary 001 and 100) swap on the
            // next pass.
            while(il < mj){
                mj = mj - il;
                il = il / 2;
            }
            mj = mj + il;
        }
    }

    /**
     * The integer division floors the bin, and +1 shifts to 1-based arrays in which bin 1 is 0 Hz,
     * matching frequencies[i] = sampleRate/fftSize*(i-1). At an example rate of 8000 Hz, 210 gives
     * 210*16384/8000 = 430 (from 430.08), plus 1, so 431. A zero sampleRate is replaced with 1 in
     * the field itself.
     */
    public int toBinIndex(int f){ // Преобразование частоты f к номеру ячейки для БПФ
        if(sampleRate == 0){
            sampleRate = 1;
        }
        return f * fftSize / sampleRate + 1;
    }

    /**
     * File layout: the first line is the count, then one double per line, stored from samples[1].
     * A short or malformed file lands in the generic catch, and false is returned, as for a missing
     * file.
     */
    public boolean loadSamples(String filename){
        // Reads from the app's private files directory; a missing file takes the else branch
        // below.
        File file = new File(getFilesDir(), filename);
        if(file.exists()) {
            try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), "UTF8"))) {
                String line;
                line = in.readLine();
                // Only the count comes from the file; sampleRate and the FFT size are fixed here.
                sampleCount = Integer.parseInt(line);
                sampleRate = MainActivity.SAMPLE_RATE;
                fftSize = 16384;
                fftOrder = 14;
                // The extra slot allows 1-based indexing.
                samples = new double[sampleCount + 1];

                for (int i = 1; i <= sampleCount; i++) {
                    line = in.readLine();
                    samples[i] = Double.parseDouble(line);
                }

                double sum = 0;
                energy = 0;
                diffEnergy = 0;

                // Вычисление энергии колебаний в сигнале
                trimSamples();
                // Trimming has already run, so sum, energy and diffEnergy cover only the kept
                // samples, and sampleCount is the reduced count.
                for (int i = 1; i <= sampleCount; i++) {
                    sum = sum + samples[i];
                    energy = energy + samples[i] * samples[i];
                }

                // Sums squared first differences; below, this total is divided by sampleCount, the
                // same divisor energy uses.
                for (int i = 2; i <= sampleCount; i++) {
                    diffEnergy = diffEnergy + Math.pow(samples[i] - samples[i - 1], 2);
                }

                sum = sum / sampleCount;
                // Both values become RMS figures. They are computed before the mean is removed, so
                // a DC offset raises energy but not diffEnergy.
                energy = Math.sqrt(energy / sampleCount);
                diffEnergy = Math.sqrt(diffEnergy / sampleCount);

                // Removing the mean keeps a constant offset out of the 0 Hz bin of the later
                // spectrum.
                for (int i = 1; i <= sampleCount; i++) {
                    samples[i] = samples[i] - sum;
                }
                return true;
            } catch (UnsupportedEncodingException e) {
                // Each failure is only printed and falls through to return false; no toast is
                // shown for these paths.
                System.out.println(e.getMessage());
            } catch (IOException e) {
                System.out.println(e.getMessage());
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        else {
            // This runs on the worker thread, so the toast is posted to the main-thread handler.
            // The caller still receives false and stops.
            uiHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Error 13", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
        return false;
    }

    /**
     * Runs on the UI thread after computeSpectrogram has filled spectrum. It computes one ratio,
     * saves it, fills rows p1 to p5 and p9, and picks the head image from status: 0, 1 or 2 select
     * the good, average or bad image.
     */
    public void updateResults(){
        // Вычисление эмпирических параметров
        resultValue = new double[1];
        // The 210–240 Hz numerator band lies inside the 200–400 Hz denominator band; both are
        // converted to bins by toBinIndex.
        resultValue[0] = bandRatio(toBinIndex(210), toBinIndex(240), toBinIndex(200), toBinIndex(400));
        saveResult();
        // Fades the result list in over 1 s after a 500 ms delay, only when the caller set the
        // visual extra to 1.
        if(visualFlag == 1){
            AlphaAnimation appearanceAnimation = new AlphaAnimation(0, 1);
            appearanceAnimation.setStartOffset(500);
            appearanceAnimation.setDuration(1000);
            ScrollView scrollView = (ScrollView)findViewById(R.id.scroll);
            scrollView.startAnimation(appearanceAnimation);
        }

        LinearLayout lay1 = (LinearLayout)findViewById(R.id.p1);
        lay1.setVisibility(View.VISIBLE);

        TextView lay1Value = (TextView)findViewById(R.id.p1_v);
        TextView lay1Text = (TextView)findViewById(R.id.p1_t);
        int status = 0;

        // Example: 1.5 is bad (status 2), 1.0 is average (status 1), 0.5 is good (status 0). A NaN
        // ratio matches no branch, so the texts stay as laid out and status stays 0.
        if(resultValue[0] >= 1.2){
            lay1Value.setBackgroundResource(R.drawable.p_bad);
            lay1Text.setText(getString(R.string.param_1_state1));
            // infoText is read when the row is clicked, so the dialog shows the message from the
            // latest update.
            infoText = getString(R.string.param_1_state1_info);
            status = 2;
        }
        else if(resultValue[0] < 1.2 && resultValue[0] >= 0.8){
            lay1Value.setBackgroundResource(R.drawable.p_average);
            lay1Text.setText(getString(R.string.param_1_state2));
            infoText = getString(R.string.param_1_state2_info);
            status = 1;
        }
        else if(resultValue[0] < 0.8){
            lay1Value.setBackgroundResource(R.drawable.p_good);
            lay1Text.setText(getString(R.string.param_1_state3));
            infoText = getString(R.string.param_1_state3_info);
        }

        // Встраивание диалоговых окон для каждого параметра
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's only button has an empty handler, so clicking it just closes the
                // dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(Result.this);
                dialog.setTitle(getString(R.string.param_1_title));
                dialog.setMessage(infoText);
                dialog.setIcon(R.drawable.ic_help_black_24dp);

                dialog.setPositiveButton(getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alert = dialog.create();
                alert.show();
            }
        });

        // Rows p2 to p5 always show the neutral placeholder, and clicking any of them opens the
        // download dialog.
        LinearLayout lay2 = (LinearLayout)findViewById(R.id.p2);
        lay2.setVisibility(View.VISIBLE);

        TextView lay2Value = (TextView)findViewById(R.id.p2_v);
        TextView lay2Text = (TextView)findViewById(R.id.p2_t);

        lay2Value.setBackgroundResource(R.drawable.p_neutral);
        lay2Text.setText(getString(R.string.param_state));

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog();
            }
        });

        LinearLayout lay3 = (LinearLayout)findViewById(R.id.p3);
        lay3.setVisibility(View.VISIBLE);

        TextView lay3Value = (TextView)findViewById(R.id.p3_v);
        TextView lay3Text = (TextView)findViewById(R.id.p3_t);

        lay3Value.setBackgroundResource(R.drawable.p_neutral);
        lay3Text.setText(getString(R.string.param_state));

        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog();
            }
        });

        LinearLayout lay4 = (LinearLayout)findViewById(R.id.p4);
        lay4.setVisibility(View.VISIBLE);

        TextView lay4Value = (TextView)findViewById(R.id.p4_v);
        TextView lay4Text = (TextView)findViewById(R.id.p4_t);

        lay4Value.setBackgroundResource(R.drawable.p_neutral);
        lay4Text.setText(getString(R.string.param_state));

        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog();
            }
        });

        LinearLayout lay5 = (LinearLayout)findViewById(R.id.p5);
        lay5.setVisibility(View.VISIBLE);

        TextView lay5Value = (TextView)findViewById(R.id.p5_v);
        TextView lay5Text = (TextView)findViewById(R.id.p5_t);

        lay5Value.setBackgroundResource(R.drawable.p_neutral);
        lay5Text.setText(getString(R.string.param_state));

        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog();
            }
        });

        LinearLayout lay9 = (LinearLayout)findViewById(R.id.p9);
        lay9.setVisibility(View.VISIBLE);
        lay9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainActivity and finishes this screen so it is removed from the back
                // stack.
                Intent intent = new Intent(Result.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ImageView headImage = (ImageView) findViewById(R.id.imageView1);
        if(status == 0){
            headImage.setImageResource(R.drawable.r_good);
        }
        else if(status == 1){
            headImage.setImageResource(R.drawable.r_average);
        }
        else if(status == 2){
            headImage.setImageResource(R.drawable.r_bad);
        }
        // A single 1.5 s turn replaces the endless spin from onCreate. visualFlag is cleared so a
        // later call does not animate again.
        if(visualFlag == 1) {
            spinAnimation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            spinAnimation.setDuration(1500);
            spinAnimation.setRepeatCount(0);
            headImage.startAnimation(spinAnimation);
            visualFlag = 0;
        }
    }

    /**
     * Copies size samples, starting at 1-based startPos, into window[1..size], each scaled by the
     * Hamming weight 0.54 - 0.46*cos(2π(k-1)/(size-1)). The weights run from 0.08 at both ends to
     * 1.0 in the middle. size must be at least 2, or the divisor is zero.
     */
    public void applyWindow(int startPos, int size){   // Функция окна Хэмминга
        window = null;
        window = new double[size + 1];

        for(int k = 1; k <= size; k++){
            window[k] = samples[k + startPos - 1] * (0.54 - 0.46 * Math.cos(((k - 1) * 6.28318531) / (size - 1)));
        }
    }

    // Отношение среднеквадратичных значений спектра в двух полосах
    public double bandRatio(int b1Low, int b1High, int b2Low, int b2High){
        // Both bounds are inclusive, so a band holds high - low + 1 bins. For bins 3..5 holding 1,
        // 2, 2, the mean square is 9/3 = 3 and the RMS is about 1.732.
        double energy1 = 0;

        for(int i = b1Low; i <= b1High; i++){
            energy1 = energy1 + Math.pow(spectrum[i], 2);
        }
        energy1 = energy1 / (b1High - b1Low + 1);
        energy1 = Math.sqrt(energy1);

        double energy2 = 0;
        for(int i = b2Low; i <= b2High; i++){
            energy2 = energy2 + Math.pow(spectrum[i], 2);
        }
        energy2 = energy2 / (b2High - b2Low + 1);
        energy2 = Math.sqrt(energy2);

        // A zero denominator yields Infinity, or NaN if both values are zero; no exception is
        // thrown.
        return energy1 / energy2;
    }

    /**
     * Needs samples, sampleCount, fftSize and sampleRate from loadSamples. It averages the
     * magnitude spectra of frames fftSize long and hopSize apart (75% overlap) into
     * spectrum[1..fftSize/2].
     */
    public void computeSpectrogram(){
        imagPart = new double[fftSize + 1];
        realPart = new double[fftSize + 1];
        frequencies = new double[fftSize / 2 + 1];
        averageSpectrum = new double[fftSize / 2 + 1];
        spectrum= new double[fftSize / 2 + 1];
        frameSpectrum = new double[fftSize / 2 + 1];

        // The first frame starts at sample 1 and is windowed before the frame loop.
        applyWindow(1, fftSize);
        // fftSize / 4 is integer division, giving 4096 for 16384, so round has nothing left to
        // round.
        hopSize = Math.round(fftSize / 4);
        // The guard only matters for an fftSize below 4. frameCount next uses integer division:
        // 40000 samples give (40000 - 16384)/4096 = 5, plus 1, so 6 frames.
        if(hopSize == 0){
            hopSize = 1;
        }

        // Вычисляем количество стоп-кадров сигнала
        frameCount = Math.round(((sampleCount - fftSize) / hopSize) + 1);

        // Вычисляем частотный спектр усреднением спектров всех стоп-кадров
        for(int i = 1; i <= fftSize; i++){
            // imagPart must be zeroed for each frame because fft works in place and leaves the
            // previous frame's result there.
            imagPart[i] = 0;
            realPart[i] = window[i]; // ...к вещественной составляющей применяем оконную функцию Хэмминга
        }

        fft(); // Получаем спектр для первого спектрокадра

        // Bin i is frequency sampleRate/fftSize*(i-1). Magnitudes are scaled by 1/(fftSize-1) and
        // doubled for every bin except 0 Hz, which folds in the mirrored half of the spectrum.
        for (int i = 1; i <= fftSize / 2; i++) {
            frequencies[i] = (double) sampleRate / fftSize * (i - 1);
            if (i == 1) { // Для нулевой частоты нормирование по числу отсчетов БПФ
                averageSpectrum[i] = Math.sqrt(Math.pow(realPart[i], 2) + Math.pow(imagPart[i], 2)) / (fftSize - 1);
            } else { // Для остальных частот удвоенное значение, нормированное по числу отсчетов БПФ
                averageSpectrum[i] = 2 * Math.sqrt(Math.pow(realPart[i], 2) + Math.pow(imagPart[i], 2)) / (fftSize - 1);
            }
        }
        // Frames 2 to frameCount start at hopSize*(j-1), and each frame's scaled magnitudes are
        // added to averageSpectrum.
        for (int j = 2; j <= frameCount; j++) {
            applyWindow(hopSize * (j - 1), fftSize);
            for (int i = 1; i <= fftSize; i++) {
                imagPart[i] = 0;
                realPart[i] = window[i];
            }
            fft(); // Теперь к каждому из них преобразование Фурье
            for (int i = 1; i <= fftSize / 2; i++) {
                if (i == 1) {
                    frameSpectrum[i] = Math.sqrt(Math.pow(realPart[i], 2) + Math.pow(imagPart[i], 2)) / (fftSize - 1);
                } else {
                    frameSpectrum[i] = 2 * Math.sqrt(Math.pow(realPart[i], 2) + Math.pow(imagPart[i], 2)) / (fftSize - 1);
                }
            }

            for (int i = 1; i <= fftSize / 2; i++) {
                averageSpectrum[i] = averageSpectrum[i] + frameSpectrum[i];
            }
        }

        // Dividing by frameCount turns the sum into the mean, and spectrum then receives a copy of
        // it.
        for (int i = 1; i <= fftSize / 2; i++) {
            averageSpectrum[i] = averageSpectrum[i] / frameCount;
        }

        for (int i = 1; i <= fftSize / 2; i++) {
            spectrum[i] = averageSpectrum[i];
        }
    }

    /**
     * Shifts the samples left by 108 ms worth, trimCount = 108*sampleRate/1000 in integer
     * arithmetic, and shortens sampleCount by the same amount; the tail slots keep their old
     * values. At an example rate of 8000 Hz, 864 samples are dropped.
     */
    public void trimSamples(){
        trimCount = 108;
        trimCount = trimCount * sampleRate / 1000;
        for(int i = 1; i <= sampleCount - trimCount; i++){
            samples[i] = samples[i + trimCount];
        }
        sampleCount = sampleCount - trimCount;
    }

    /**
     * Overwrites t.p in the private files directory with one line per resultValue element, written
     * with Double.toString. A createNewFile failure only shows a toast; the write is still
     * attempted, and its errors are only printed.
     */
    public void saveResult(){
        File file = new File(getFilesDir(), "t.p");
        try { // Попытка создания файла
            file.createNewFile();
        }
        catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Error 12", Toast.LENGTH_SHORT).show();
        }

        // Запись результата в файл
        try (Writer out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "UTF8"))) {
            for (int i = 0; i < 1; i++) {
                out.append(Double.toString(resultValue[i])).append("\n");
            }
            out.flush();
        }
        catch (UnsupportedEncodingException e)
        {
            System.out.println(e.getMessage());
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    // Функция обновления потоков данных на экране
    final Runnable uiUpdater = new Runnable(){
        // The worker posts this runnable so that updateResults touches views only on the UI
        // thread.
        public void run(){
            updateResults();
        }

    };

    // При создании экрана, сразу запускаем анимацию бегущего круга
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // A 358° turn with a linear interpolator and infinite repeat gives a steady spin while the
        // worker runs.
        spinAnimation = new RotateAnimation(0f, 358f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        resultImage = (ImageView) findViewById(R.id.imageView1);

        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(3000);
        resultImage.startAnimation(spinAnimation);

        // Имя файла с выборкой и флаг визуального эффекта
        Bundle extras = getIntent().getExtras();
        // The extras must be present. A missing visual key reads as 0, which means no effect.
        fileName = extras.getString("fileName");
        visualFlag = extras.getInt("visual");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; every other item goes to the base class.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // onStart launches a new worker unless the last one is still running. Loading must succeed
        // before the spectrum is computed, and the UI update is posted last.
        if (worker != null && worker.isAlive()) {
            return;
        }
        // The worker writes the numeric fields and arrays, and uiUpdater is posted only after
        // computeSpectrogram returns.
        worker = new Thread(new Runnable()
        {
            public void run(){
                // After a failed load nothing is posted, so the endless spin keeps going and the
                // result rows stay as laid out.
                if (!loadSamples(fileName)) {
                    return;
                }
                computeSpectrogram();
                uiHandler.post(uiUpdater);
            }
        });
        worker.start();
    }
}
