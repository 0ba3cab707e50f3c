package com.welmetra.digitalr.truck;

import com.welmetra.digitalr.truck.modelisation.CableCommon;
import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

/**
 * ReflectometryWorker
 *
 * Ce thread calcule les paramètres de conversion (facteurs de vitesse),
 * ainsi que les abaques correspondant à la modélisation de propagation du câble choisi.
 */
class ReflectometryWorker extends Thread
{
    /**
     * chart : le graphique
     */
    final ChartActivity chart;

    /**
     * The chart is kept so run() can write its results straight into the chart's fields and its
     * reflectometry.
     */
    ReflectometryWorker(ChartActivity chart)
    {
        this.chart = chart;
    }

    /**
     * When the thread is started, this runs on the worker thread rather than the caller's thread.
     */
    @Override
    public void run()
    {
        // récupérer le type de câble choisi par l'utilisateur
        CableCommon cable = CableManager.getDefaultCable(chart);

        // With no cable chosen, only velocity (0.66) and impedance (100) are set, and the label,
        // template and correction are left unchanged; the curve is still drawn so loading ends.
        if (cable == null)
        {
            // aucun câble n'est choisi : valeurs par défaut
            chart.scaleFactor = 0.66f;
            chart.reflectometry.setVelocity(chart.scaleFactor);
            chart.reflectometry.setImpedance(100.0f);
            chart.reflectometry.drawCurrentCurve(chart.session.getFraction());
        }
        else
        {
            // mettre à jour les étiquettes
            chart.session.setLabel(cable.getName());

            // construire la linéarisation de la fréquence
            float f_min = 1.0f;
            // A single-frequency cable is evaluated only at velocityFactor * sampleDepth.
            // Otherwise frequencies run linearly from 1 to velocityFactor * resolution, over the
            // next power of two of sampleCount * resolution points.
            float[] fSamples = (cable.hasSingleFreq()) ?
                    new float[] { chart.velocityFactor * chart.sampleDepth } :
                    ReflectometryUtils.linspace(f_min, chart.velocityFactor * chart.resolution, ReflectometryUtils.nextPowerOfTwo(chart.sampleCount * chart.resolution));
            // Index of velocityFactor * sampleDepth on that grid, found by linear interpolation.
            // For example, 1024 points from 1 to 101 with a target of 51 give 1023 * 50 / 100 =
            // 511, and a target of 101 the last index, 1023.
            int fBias = (cable.hasSingleFreq()) ?
                    0 : ((int)((fSamples.length - 1) * (chart.velocityFactor * chart.sampleDepth - f_min) / (chart.velocityFactor * chart.resolution - f_min)));

            // calculer les paramètres par unité de longueur
            cable.calcPerUnitLengthParameters(fSamples);

            // mettre à jour le facteur de vitesse
            chart.scaleFactor = cable.getVelocity(fSamples[fBias], fBias);
            // Velocity and impedance are both read at the same index fBias, and only the real part
            // of the impedance is passed on.
            chart.reflectometry.setVelocity(chart.scaleFactor);
            chart.reflectometry.setImpedance(cable.getCaracImpedance(fSamples[fBias], fBias).Re);

            // gabarit : celui de l'état s'il existe, sinon celui du câble
            if (chart.session.getReferenceSamples() != null)
                chart.reflectometry.setTemplate(chart.session.getReferenceSamples());
            else
                chart.reflectometry.setTemplate(cable.buildFullTemplate(chart.sampleCount, chart.resolution, chart.sampleDepth, chart.velocityFactor, fSamples, chart.scaleFactor));

            // et les coefficients de correction
            if (chart.session.getPeakIndices() != null)
                chart.reflectometry.setCorrection(chart.session.getPeakIndices());
            else
                chart.reflectometry.setCorrection(cable.buildFullCorrection(chart.sampleCount, chart.resolution, chart.velocityFactor, chart.scaleFactor));

            // câblage personnalisé ou idéal
            chart.session.setFailed((cable.getType() == CableCommon.CableType.CUSTOM) ||
                    (cable.getType() == CableCommon.CableType.IDEAL));

            // le câble est-il blindé ?
            chart.reflectometry.setShielded(cable.getName().contains("(shield)"));

            // tracer les courbes en mémoire
            if (chart.tablet && (chart.session.resultsList != null) && (chart.session.resultsList.size() > 0))
                chart.reflectometry.drawMemoryCurve(chart.session.resultsList.get(0).getValues(), chart.session.getFraction(), chart.session.getPickedIndex(), false);
            else
                chart.reflectometry.drawCurrentCurve(chart.session.getFraction());
        }
    }
}
