package com.welmetra.digitalr.truck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welmetra.digitalr.truck.classes.Settings;
import com.welmetra.digitalr.truck.classes.SignalItem;
import com.welmetra.digitalr.truck.classes.SignalItem.SigType;
import com.welmetra.digitalr.truck.customviews.RangeCancelBar;
import com.welmetra.digitalr.truck.customviews.RangeSeekBar;
import com.welmetra.digitalr.truck.utils.Band;
import com.welmetra.digitalr.truck.utils.Complex;
import com.welmetra.digitalr.truck.utils.FftUtils;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;
import com.welmetra.digitalr.truck.utils.SignalUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Editor for one signal type, chosen by the "layout" argument. It builds the time samples t, an
 * optional spectrum and, on export, signal, and previews either t or spectral magnitudes. Every
 * array is sized from frameCount × samplesPerFrame, which onAttach reads.
 */
public class SignalStudioFragment extends Fragment {

    int frameCount;
    int samplesPerFrame;
    int layoutId;

    float[] signal;
    Complex[] spectrum;
    float samplePeriod;
    boolean hasSpectrum;

    private float[] magnitudes;

    private XYMultipleSeriesDataset chartDataset;
    private XYMultipleSeriesRenderer chartRenderer;
    private XYSeries chartSeries;
    private XYSeriesRenderer seriesRenderer;

    private GraphicalView chartView;

    ArrayList<Band> cancelBands;
    private int M;

    private float[] t;

    private Complex[] kernel;

    boolean frequencyDomain;

    private File customFile;

    private SignalItem probeItem;

    public SignalStudioFragment(Context context) {
        this();
    }

    /**
     * Fields that depend on preferences or resources stay unset until onAttach. The constructor
     * only prepares the chart model and one default band; the fragment manager uses it to
     * re-create the fragment.
     */
    public SignalStudioFragment() {
        chartDataset = new XYMultipleSeriesDataset();
        chartRenderer = new XYMultipleSeriesRenderer();
        chartSeries = new XYSeries("");
        seriesRenderer = new XYSeriesRenderer();
        hasSpectrum = false;
        cancelBands = new ArrayList<Band>();

        // Default initial cancel band
        cancelBands.add(new Band());

        // Prepare plotting elements
        chartDataset.addSeries(chartSeries);
        chartRenderer.addSeriesRenderer(seriesRenderer);

        chartRenderer.setApplyBackgroundColor(true);
        chartRenderer.setBackgroundColor(Color.TRANSPARENT);
        // Alpha 0 keeps the margin area as transparent as the background.
        chartRenderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
        chartRenderer.setShowGrid(true);
        chartRenderer.setShowLegend(false);
        chartRenderer.setZoomEnabled(false, false);
        chartRenderer.setPanEnabled(false, false);
        chartRenderer.setXLabels(10);
        chartRenderer.setYLabels(5);
        chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // achartengine orders margins top, left, bottom, right. The compound assignment truncates
        // back to int, so a margin of 20 with factor 2 becomes 10.
        int[] margins = chartRenderer.getMargins();
        margins[1] *= 0.25f * activity.getResources().getInteger(R.integer.chart_margin_factor);
        margins[0] *= 0.25f * activity.getResources().getInteger(R.integer.chart_margin_factor2);
        chartRenderer.setMargins(margins);
        chartRenderer.setAxisTitleTextSize(activity.getResources().getInteger(R.integer.chart_axis_title_size));
        chartRenderer.setLabelsTextSize(activity.getResources().getInteger(R.integer.chart_labels_size));

        Settings settings = new Settings(PreferenceManager.getDefaultSharedPreferences(activity));

        // Every array length below is frameCount × samplesPerFrame or four times it, so these must
        // be read before the kernel or any generator runs.
        frameCount = settings.getN();
        samplesPerFrame = settings.getKK();
        samplePeriod = settings.getFadc();
        M = settings.getM();

        // This is static, so it applies to every Band created afterwards in any instance. The band
        // added in the constructor already exists.
        Band.defaultLevel = samplesPerFrame * samplePeriod;

        // Compute kernel transfer function
        int kernelLength = 4 * frameCount * samplesPerFrame;
        // The kernel is four times the frame length, to match the repeated spectrum in
        // computeMagnitudes. With frameCount 2 and samplesPerFrame 8 it is 64.
        kernel = new Complex[kernelLength];
        // Only the lower half is computed. Each bin's conjugate fills the mirrored slot
        // kernelLength − k − 1, so the loop covers the whole array.
        for(int k = 0; k < kernelLength / 2; k++) {
            // Each bin holds (1 − e^(−jω)) / (jω) with ω = 2π(k+1)·4/kernelLength. Using k+1 keeps
            // ω nonzero at k = 0; for length 64, bin 0 has ω = π/8.
            kernel[k] = new Complex(0, -6.2831855f * (k + 1.0f) * 4.0f / kernelLength);
            kernel[k] = kernel[k].getExp();
            kernel[k] = kernel[k].mul(-1.0f);
            kernel[k] = kernel[k].add(1.0f);
            kernel[k] = kernel[k].div(new Complex(0, (k + 1.0f) * 6.2831855f * 4.0f / kernelLength));

            // Create Hermitian symmetry
            kernel[kernelLength - k - 1] = kernel[k].getConjugate();
        }
    }


    /**
     * On option item selection handler
     *
     * @param item The selected item
     * @return {@code true} on a valid selection
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Item ids 0, 1 and 2 must match those added in onCreateOptionsMenu.
        switch(item.getItemId()) {
            case 0:
                exportSignal();
                return true;
            case 1:
                // Reload
                Bundle bundle = new Bundle();
                // The new instance receives only the layout id, so bands, loaded file and probe
                // start from their defaults.
                bundle.putInt("layout", layoutId);

                Fragment fragment = new SignalStudioFragment(getActivity());
                fragment.setArguments(bundle);

                // Fragments are tagged with their layout id, so this tag finds the current
                // instance and the replacement reuses it.
                Fragment tmpHold = getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(layoutId));

                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(tmpHold)
                        .commit();

                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(((ViewGroup) getView().getParent()).getId(), fragment, String.valueOf(layoutId))
                        .commit();

                return true;
            case 2:
                // Confirm clearing all
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.sigstudio_ClearAllTitle))
                        .setIcon(R.drawable.ic_question)
                        .setMessage(getString(R.string.sigstudio_ClearAllInstruction))
                        .setPositiveButton(getString(R.string.dialog_Yes), new ClearSignalsListener(this))
                        .setNegativeButton(getString(R.string.dialog_No), null)
                        .show();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Option menu creator
     *
     * @param menu     The Options menu to append
     * @param inflater The application inflater
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.add(0, 0, 0, getString(R.string.mnu_ExportSig))
                .setIcon(R.drawable.ic_save);
        menu.add(0, 1, 0, getString(R.string.mnu_ResetPreferences))
                .setIcon(R.drawable.ic_restart);
        menu.add(0, 2, 0, getString(R.string.sigstudio_ClearAllTitle))
                .setIcon(R.drawable.ic_clean);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            // Request 9 returns a file path and 11 a stored SignalItem. Each clears the other,
            // because loadCustomSignal checks the file first.
            if(requestCode == 9) {
                probeItem = null;

                // Loading a conventional text file
                customFile = new File(data.getStringExtra("RESULT_PATH"));

                // Update path for convenience
                ((TextView) getView().findViewById(R.id.txtPathSig))
                        .setText(customFile.getName());

                // Update UI
                redraw();
            } else if(requestCode == 11) {
                // Loading an internal probe Signal
                probeItem = (SignalItem) data.getSerializableExtra("probeSig");

                customFile = null;

                // Update path for convenience
                ((TextView) getView().findViewById(R.id.txtPathSig))
                        .setText(probeItem.getTitle());

                // Update UI
                redraw();
            }
        }
    }

    /**
     * layoutId comes only from the arguments, so every instance needs a "layout" entry.
     * onCreateView and all generators switch on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain passed key-value pairs
        layoutId = getArguments().getInt("layout");

        setHasOptionsMenu(true);
    }

    /**
     * Attach the preview chart and draw the signal
     */
    @Override
    public void onResume() {
        super.onResume();

        // Create the chart view only once
        if(chartView == null) {
            // Only one chart view is ever added to the layout; later calls just redraw.
            // updateChart does nothing until this view exists.
            LinearLayout layout = (LinearLayout) getView().findViewById(R.id.chartPreview);

            chartView = new GraphicalView(getActivity(), new LineChart(chartDataset, chartRenderer));
            layout.addView(chartView);
        }

        redraw();
    }

    /**
     * The view goes with the chart view in it, so onResume adds a new one to the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chartView = null;
    }

    /**
     * Inflates the signal layout and wires its controls
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The switch below wires only the controls the inflated layout contains. Unknown ids get
        // just the two domain buttons.
        View view = inflater.inflate(layoutId, container, false);

        View.OnClickListener time = new ClearFlagClickListener(this);
        View.OnClickListener freq = new SetFlagClickListener(this);

        ((Button) view.findViewById(R.id.btTimeDomain)).setOnClickListener(time);
        ((Button) view.findViewById(R.id.btFrequencyDomain)).setOnClickListener(freq);

        switch(layoutId) {
            case R.layout.signal_custom:
                // The folder for external imports
                File extDir = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/Fieldscope/_Signals/").toString());
                if(!extDir.exists())
                    extDir.mkdirs();

                RadioButton radioPathExternal = (RadioButton) view.findViewById(R.id.radioPathExternal);
                radioPathExternal.setText(getString(R.string.sigstudio_SigTypeCustomExternal) + "/Fieldscope/_Signals/");

                ((Button) view.findViewById(R.id.btBrowseSig)).setOnClickListener(new SourceChoiceListener(this, radioPathExternal, extDir));
                break;
            case R.layout.signal_mctdr:
                ((RangeCancelBar) view.findViewById(R.id.sldOccupation)).setCancelBands(cancelBands);
                ((RangeCancelBar) view.findViewById(R.id.sldOccupation)).setOnRangeCancelBarChangeListener(new CancelBandToggleListener(this));

                ((RangeSeekBar) view.findViewById(R.id.sldCancel)).setOnRangeSeekBarChangeListener(new BandRangeListener(this, view));
                ((SeekBar) view.findViewById(R.id.sldMagnitude)).setOnSeekBarChangeListener(new OccupationSeekListener(this, view));
                ((TextView) view.findViewById(R.id.txtResMag)).setOnClickListener(new ResMagClickListener(this, view));
                ((TextView) view.findViewById(R.id.txtCancel)).setOnClickListener(new CancelBandClickListener(this, view));

                ((Button) view.findViewById(R.id.btNewBand)).setOnClickListener(new AddBandClickListener(this, view));
                break;
            case R.layout.signal_gauss:
                ((SeekBar) view.findViewById(R.id.sldF0)).setOnSeekBarChangeListener(new RedrawSeekListener(this));
                ((TextView) view.findViewById(R.id.txtFbw)).setOnClickListener(new FbwClickListener(this, view));
                ((TextView) view.findViewById(R.id.txtFcenter)).setOnClickListener(new FcenterClickListener(this, view));
                // Gauss also uses the pulse and ramp controls
            case R.layout.signal_pulse:
            case R.layout.signal_ramp:
                ((RadioGroup) view.findViewById(R.id.radioSigType)).setOnCheckedChangeListener(new GaussTypeListener(this, view));
                ((SeekBar) view.findViewById(R.id.sldTime)).setOnSeekBarChangeListener(new DurationSeekListener(this, view));
                break;
        }

        return view;
    }

    /**
     * Spectral magnitudes for the frequency-domain preview
     */
    private void computeMagnitudes() {
        // Repeat the spectrum over the extended length
        magnitudes = new float[4 * frameCount * samplesPerFrame];
        // Each bin is then weighted by the matching kernel bin, so gain and kernel must have the
        // same length.
        Complex[] gain = new Complex[4 * frameCount * samplesPerFrame];
        // The spectrum is copied end to end; with N·KK entries that makes four copies. Its length
        // must divide 4 × N·KK or the copy runs past gain.
        for(int k = 0; k < gain.length; k += spectrum.length) {
            for(int t = 0; t < spectrum.length; t++)
                gain[k + t] = spectrum[t];
        }

        // Apply the kernel transfer function
        for(int k = 0; k < gain.length; k++)
            gain[k] = gain[k].mul(kernel[k]);

        // Extract magnitudes
        for(int k = 0; k < magnitudes.length; k++)
            magnitudes[k] = gain[k].getMagnitude();

        // The halves are reordered before plotting, because updateChart pairs index 0 with the
        // most negative frequency.
        magnitudes = FftUtils.swapHalves(magnitudes);
    }

    /**
     * Load a custom signal from a text file or from a stored probe signal
     */
    private void loadCustomSignal() {
        // Reset on every call. If neither source is set or the line count does not match, t stays
        // all zeros and no spectrum is kept.
        t = new float[frameCount * samplesPerFrame];
        spectrum = null;
        // hasSpectrum marks only a loaded spectrum. A spectrum computed at the end for the preview
        // leaves it false.
        hasSpectrum = false;
        ArrayList lines = new ArrayList();

        // Load the external source
        if(customFile != null) {
            // Read failures are only logged; a partly read file then fails the count check.
            try {
                BufferedReader buf = new BufferedReader(new FileReader(customFile));
                String data = null;
                while((data = buf.readLine()) != null)
                    lines.add(data);

                // Done reading
                buf.close();
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Accepts exactly N·KK lines (time only) or 2·N·KK lines (time, then spectrum). With
            // frameCount 2 and samplesPerFrame 8 that is 16 or 32 lines. Commas become dots so
            // decimal-comma files parse.
            // A line that is not a number fails the file as a wrong count does.
            if(lines.size() == frameCount * samplesPerFrame | lines.size() == 2 * frameCount * samplesPerFrame) {
                try {
                    // Time samples come first
                    for(int k = 0; k < t.length; k++)
                        t[k] = Float.parseFloat(((String) lines.get(k)).replace(",", "."));

                    // The second half holds the spectrum
                    if(lines.size() > frameCount * samplesPerFrame) {
                        hasSpectrum = true;
                        spectrum = new Complex[frameCount * samplesPerFrame];
                        for(int k = 0; k < spectrum.length; k++)
                            spectrum[k] = Complex.fromString((String) lines.get(frameCount * samplesPerFrame + k));
                    }
                } catch(NumberFormatException e) {
                    t = new float[frameCount * samplesPerFrame];
                    spectrum = null;
                    hasSpectrum = false;
                    Toast.makeText(getActivity(), getString(R.string.sigstudio_SigNoMatchCustom), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.sigstudio_SigNoMatchCustom), Toast.LENGTH_SHORT).show();
            }
        } else if(probeItem != null) {
            // The stored signal must match the current frame size exactly. Its spectrum, if
            // present, is read for the same number of entries.
            if(probeItem.getSignal().length == frameCount * samplesPerFrame) {
                // Copy the time samples
                for(int k = 0; k < t.length; k++)
                    t[k] = probeItem.getSignal()[k];

                // Use the stored spectrum when present
                if(probeItem.getSignalFreq() != null) {
                    hasSpectrum = true;
                    spectrum = new Complex[frameCount * samplesPerFrame];
                    for(int k = 0; k < t.length; k++)
                        spectrum[k] = probeItem.getSignalFreq()[k];
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.sigstudio_SigNoMatchCustom), Toast.LENGTH_SHORT).show();
            }
        }

        // Compute the spectrum when none was loaded
        if(frequencyDomain && !hasSpectrum)
            spectrum = FftUtils.fft(Complex.fromFloatArray(t), -1);
    }

    /**
     * Redraw the view after a signal model update
     */
    final void redraw() {
        generateSignal(false);
    }

    /**
     * Build the signal and ask for a name to export it under
     */
    private void exportSignal() {
        // This fills signal; the scaled result is what the dialog's listener stores and
        // writes.
        generateSignal(true);
        signal = ReflectometryUtils.scaleArray(signal, ReflectometryUtils.maxAbsValue(signal));

        // Signal name
        final EditText nameField = new EditText(getActivity());
        // The default name is the dialog title, lowercased in the device locale.
        nameField.setText(getString(R.string.sigstudio_DialogSaveTitle).toLowerCase(Locale.getDefault()));

        // Show the dialog
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.sigstudio_DialogSaveTitle))
                .setMessage(getString(R.string.sigstudio_DialogSaveInstruction))
                .setView(nameField)
                .setPositiveButton(getString(R.string.dialog_Ok), new SaveSignalListener(this, nameField))
                .show();
    }

    /**
     * Obtain the {@code SignalItem.SigType} for the current layout
     *
     * @return The corresponding {@code SignalItem.SigType}
     */
    final SigType getSigType() {
        // Unknown layouts fall back to MCTDR.
        switch(layoutId) {
            case R.layout.signal_gauss:
                return SigType.GAUSS;
            case R.layout.signal_mctdr:
                return SigType.MCTDR;
            case R.layout.signal_custom:
                return SigType.CUSTOM;
            case R.layout.signal_pulse:
                return SigType.PULSE;
            case R.layout.signal_ramp:
                return SigType.RAMP;
            default:
                return SigType.MCTDR;
        }
    }

    /**
     * Frequency to slider progress conversion (auxiliary),
     * with frequency unit of {@code MHz}
     *
     * @param f The frequency to be converted
     * @return The slider progress corresponding to f
     */
    int freqToIndex(float f) {
        // This is the inverse of indexToTime, with f in MHz. If samplesPerFrame × samplePeriod is
        // 8e8, 400 MHz gives progress 500.
        return (int) (1000 * f / (1.0f * samplesPerFrame * samplePeriod / 1.0e6f));
    }

    /**
     * Slider progress to frequency conversion (auxiliary),
     * with frequency unit of {@code Hz}
     *
     * @param k The slider progress to be converted
     * @return The frequency corresponding to k
     */
    float indexToTime(int k) {
        // Progress is in thousandths of samplesPerFrame × samplePeriod. With that product at 8e8,
        // progress 500 gives 4e8.
        return 1.0f * k / 1000.0f * samplesPerFrame * samplePeriod;
    }

    /**
     * Slider progress to frequency string
     *
     * @param k The slider progress to be converted to string
     * @return The frequency in {@code MHz} corresponding to k
     */
    String formatFrequency(int k) {
        // With the same product, progress 500 prints "400.0 MHz"; the decimal mark follows the
        // device locale.
        return String.format(Locale.getDefault(), "%.1f", indexToTime(k) / 1.0e6f) + " MHz";
    }

    int progressToSamples(int progress) {
        // Progress is in thousandths of the whole frame, truncated. frameCount 2, samplesPerFrame
        // 8 and progress 500 give 8 samples.
        return (int) (1.0f * progress / 1000.0f * frameCount * samplesPerFrame);
    }

    /**
     * Boxcar signal computation
     *
     * @param single   Use one pulse in the frame, or a double pulse
     * @param progress The progress value as in slider bar
     */
    private void generatePulse(boolean single, int progress) {
        t = new float[frameCount * samplesPerFrame];

        int progressSamples = progressToSamples(progress);

        // Fill the signal
        if(single) {
            // Single: +1 through index progressSamples inclusive, −1 after. Progress 0 still gives
            // one +1 sample.
            for(int k = 0; k < t.length; k++)
                t[k] = k <= progressSamples ? 1 : -1;
        } else {
            // Double: +1 up to half, −1 up to progressSamples, then 0. With 8 samples, indices 0–4
            // are +1 and 5–8 are −1.
            for(int k = 0; k < t.length; k++)
                t[k] = (k <= progressSamples ? (k <= (progressSamples / 2) ? 1 : -1) : 0);
        }

        // Show spectra
        if(frequencyDomain) {
            spectrum = FftUtils.fft(Complex.fromFloatArray(t), -1);
            // Bin 0 is the DC term; zeroing it keeps the constant offset of the levels out of the
            // preview.
            spectrum[0] = new Complex(0, 0);
        }
    }

    /**
     * Linear ramp signal computation
     *
     * @param single   Use one linear ramp in the frame, or a double triangular pulse
     * @param progress The progress value as in slider bar
     */
    private void generateRamp(boolean single, int progress) {
        t = new float[frameCount * samplesPerFrame];

        // A minimum of 2 keeps the divisions below away from zero and gives a real slope.
        int progressSamples = Math.max(2, progressToSamples(progress));

        // Single ramp or triangle
        if(single) {
            // Rises from −1 at index 0 to +1 at progressSamples, then holds −1.
            for(int k = 0; k < t.length; k++) {
                if(k <= progressSamples)
                    t[k] = 2.0f * k / progressSamples - 1.0f;
                else
                    t[k] = -1;
            }
        } else {
            // The triangle peaks at +1 at progressSamples/2 and returns to −1 at progressSamples.
            // With 8 samples, index 6 gives 0.
            for(int k = 0; k < t.length; k++) {
                if(k <= progressSamples / 2)
                    t[k] = 4.0f * k / progressSamples - 1.0f;
                else if(k <= progressSamples)
                    t[k] = (1.0f - (float) k / progressSamples) * 4.0f - 1.0f;
                else
                    t[k] = -1;
            }
        }

        // Show spectra
        if(frequencyDomain) {
            spectrum = FftUtils.fft(Complex.fromFloatArray(t), -1);
            spectrum[0] = new Complex(0, 0);
        }
    }

    /**
     * Gauss pulse generation method
     *
     * @param single         Use only one pulse to illuminate the frame or not
     * @param bandwidthValue The bandwidth slider value, in thousandths
     * @param centerValue    The center frequency slider value, in thousandths
     * @param isParent       Also build the signal to export
     */
    private void generateGauss(boolean single, int bandwidthValue, int centerValue, boolean isParent) {
        spectrum = new Complex[frameCount * samplesPerFrame];
        // width and f0 are fractions of samplesPerFrame × samplePeriod, the span of x below.
        // bandwidthValue of 1000 gives a width of half that span, and centerValue of 1000 a centre
        // at a quarter.
        t = new float[frameCount * samplesPerFrame];

        // Bandwidth
        float width = 0.5f * (bandwidthValue / 1000.0f) * samplesPerFrame * samplePeriod;

        // Center frequency, zero for a single pulse
        float f0 = single ? 0 : 0.25f * (centerValue / 1000.0f) * samplesPerFrame * samplePeriod;

        // Linearly spaced frequency axis
        float[] x = ReflectometryUtils.linspace(0, samplesPerFrame * samplePeriod, t.length);

        // Normalisation sum
        float pre = 4.0f * (float) Math.log(2);
        // pre = 4·ln 2 makes the curve fall to 0.5 where |x − f0| = width/2, so width is the full
        // width at half maximum.
        float sum = 0.0f;
        for(int k = 0; k < t.length; k++)
            sum += Math.exp(-pre * Math.pow((x[k] - f0) / width, 2.0));

        // scale makes the sampled curve over the full axis sum to t.length. Each bin carries half
        // of that weight and is mirrored into the upper half.
        float scale = t.length / sum;

        for(int k = 0; k < t.length / 2; k++) {
            spectrum[k] = new Complex(
                    0.5f * scale * (float) (Math.exp(-pre * Math.pow((x[k] - f0) / width, 2.0f))),
                    0
            );

            // Index t.length − k − 1 mirrors bin k, so the lower half fully determines the
            // spectrum.
            spectrum[t.length - k - 1] = spectrum[k];
        }

        // Get the time domain array
        t = FftUtils.inverseRealPart(spectrum);
        t = FftUtils.swapHalves(t);

        // Build the signal to export
        if(isParent) {
            int offset;

            // Find the cut point from the first significant sample
            if(f0 != 0) {
                // Uses the first sample above 1e-3 in the first half, with offset = N·KK − 2k so
                // the rotation below equals k. With N·KK 16 and k 3, offset is 10 and the rotation
                // 3. If no sample qualifies, offset stays 0 and the rotation is N·KK/2.
                offset = 0;
                for(int k = 0; k < frameCount * samplesPerFrame / 2; k++)
                    if(t[k] > 1e-3f) {
                        offset = frameCount * samplesPerFrame - 2 * k;
                        break;
                    }
            } else {
                // Estimate analytically
                offset = (int) Math.ceil(2 * Math.sqrt(pre * Math.log(1000.0) / (width * (9.869604401089358 * width))) * samplesPerFrame * samplePeriod);
                // The analytic estimate uses ln(1000), matching the 1e-3 threshold, and 9.8696… is
                // π². One sample of margin is added.
                offset += 1;
            }

            // Rotate the signal around the cut point
            signal = t;
            // The rotation amount (N·KK − offset)/2 uses integer division. A pulse longer than the
            // frame (a narrow band) stays centred, unrotated.
            signal = ReflectometryUtils.rotateArray(signal, Math.max(0, (frameCount * samplesPerFrame - offset) / 2));
        }
    }

    /**
     * Bandpass MCTDR signal generation method
     *
     * @param isTop Also build the signal to export
     */
    private void generateMctdr(boolean isTop) {
        // halfSize = N·KK / (2M); with N·KK 16 and M 2 it is 4. M must be nonzero.
        t = new float[frameCount * samplesPerFrame];
        spectrum = new Complex[frameCount * samplesPerFrame];

        // Half the spectrum length per repeat
        int halfSize = frameCount * samplesPerFrame / (2 * M);

        // Spectrum extraction
        float[] rawSignal = SignalUtils.applyBands(halfSize, cancelBands, samplesPerFrame * samplePeriod / M);

        // With one repeat, t first holds squared band values in its lower half only, and the
        // spectrum is the band mirrored about halfSize.
        if(M == 1) {
            // Single repeat
            for(int k = 0; k < halfSize; k++) {
                t[k] = rawSignal[k] * rawSignal[k];
                spectrum[k] = new Complex(rawSignal[k], 0);
            }

            for(int k = halfSize; k < halfSize * 2; k++)
                spectrum[k] = spectrum[halfSize * 2 - k - 1];

            // The preview is the inverse transform of that power spectrum, not the signal itself.
            t = FftUtils.inverseRealPart(Complex.fromFloatArray(t));
            t = FftUtils.swapHalves(t);

            // Only export builds signal here; a preview leaves it null.
            if(isTop) {
                signal = SignalUtils.phaseToSignal(rawSignal, SignalUtils.cumulativePhase(rawSignal));
                spectrum = SignalUtils.buildHermitianSpectrum(rawSignal, SignalUtils.cumulativePhase(rawSignal));
            }
        } else {
            // Now for repeats
            float[] finalBand = SignalUtils.phaseToSignal(
                    rawSignal,
                    SignalUtils.cumulativePhase(rawSignal)
            );

            // Each band value is repeated M times: with M 2, indices 0 and 1 both take
            // finalBand[0]. finalBand needs at least N·KK/M entries. This branch sets signal even
            // for previews.
            signal = new float[frameCount * samplesPerFrame];
            for(int k = 0; k < signal.length; k++)
                signal[k] = finalBand[k / M];

            spectrum = FftUtils.fft(
                    Complex.fromFloatArray(signal, M),
                    -1
            );

            // Compute squared magnitudes
            for(int k = 0; k < frameCount * samplesPerFrame; k++)
                t[k] = spectrum[k].getSquaredMagnitude();

            // t holds the squared spectrum magnitudes, so the preview is again the inverse of the
            // power spectrum.
            t = FftUtils.inverseRealPart(Complex.fromFloatArray(t, 1.0f / M));
            t = FftUtils.swapHalves(t);
        }
    }

    /**
     * Builds the signal for the current layout and updates the chart
     *
     * @param isTop Also build the signal to export
     */
    private void generateSignal(boolean isTop) {
        // Cleared so that only a generator that built its own export signal keeps one. The others
        // fall back to t below.
        signal = null;

        // Every branch must leave a spectrum when frequencyDomain is set, because
        // computeMagnitudes reads it after the switch.
        switch (layoutId) {
            case R.layout.signal_gauss:
                boolean single = (((RadioButton) getView().findViewById(R.id.radioSigSingle)).isChecked());
                int timeValue = ((SeekBar) getView().findViewById(R.id.sldTime)).getProgress();
                // Maps the time slider logarithmically to bandwidth thousandths: progress 0 gives
                // 1000, 9 gives 666, 99 gives 333, and 999 or more gives 1, the narrowest band.
                int bandwidthValue = (int) (1000.0 - Math.min(Math.log10(timeValue + 1) * 1000.0 / 3.0, 999.0));
                int centerValue = ((SeekBar) getView().findViewById(R.id.sldF0)).getProgress();

                generateGauss(single, bandwidthValue, centerValue, isTop);
                break;
            case R.layout.signal_mctdr:
                generateMctdr(isTop);
                break;
            case R.layout.signal_pulse:
                generatePulse(
                        (((RadioButton) getView().findViewById(R.id.radioSigSingle)).isChecked()),
                        ((SeekBar) getView().findViewById(R.id.sldTime)).getProgress()
                );
                break;
            case R.layout.signal_ramp:
                generateRamp(
                        (((RadioButton) getView().findViewById(R.id.radioSigSingle)).isChecked()),
                        ((SeekBar) getView().findViewById(R.id.sldTime)).getProgress()
                );
                break;
            case R.layout.signal_custom:
                loadCustomSignal();
                break;
        }

        // Spectral magnitudes for the frequency-domain view
        if(frequencyDomain)
            computeMagnitudes();

        // Immediate signal for processing
        if(isTop) {
            // Pulse, ramp and custom export t exactly as previewed.
            if(signal == null)
                signal = t;
        }

        updateChart();
    }

    /**
     * Preview chart update
     */
    private void updateChart() {
        // Generators can run before the chart view exists; the chart is filled only once it does.
        if(chartView == null)
            return;

        chartSeries.clear();

        if(frequencyDomain) {
            chartRenderer.setXTitle("f (MHz)");
            // The frequency axis is in MHz, symmetric about zero over four times samplesPerFrame ×
            // samplePeriod, with one point per magnitude.
            float[] f = ReflectometryUtils.linspace(-4 * samplesPerFrame * samplePeriod / 2e6f, 4 * samplesPerFrame * samplePeriod / 2e6f, magnitudes.length);

            for(int k = 0; k < magnitudes.length; k++)
                chartSeries.add(f[k], magnitudes[k]);
        } else {
            chartRenderer.setXTitle(getString(R.string.units_SamplesUnits));
            for(int k = 0; k < t.length; k++)
                chartSeries.add(k, t[k]);
        }

        chartView.repaint();
    }
}
