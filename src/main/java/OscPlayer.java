import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 *
 * This class provides support for interactive playback of waveforms.
 * It handles the details of interacting with the audio line
 * to generate tones to browse wavetables.
 *
 * In addition to setting up the audio format of the playback, it handles
 * storage of waveform data, setting the playback frequency and amplitude,
 * and provides the ability to play and stop the tone.
 */


public class OscPlayer {

    private SourceDataLine sdl;

    /**
     * Static fields are set before instance fields, so SR is already 44100 here. The format is
     * 16-bit signed, mono, little-endian.
     */
    private AudioFormat af = new AudioFormat(SR,16,1,true,false);

    private float frequency;
    private float freqPtr;

    private int ampFactor;
    private float[] playData;

    private OscThread playThread;
    private boolean playing;


    //Default sample rate is the sample output rate, in samples/second
    private static int SR = 44100;

    //SR_INV == sample_period (inverse of sample rate) in seconds/sample
    private static float SR_INV = 1.0F / SR;

    private float phaseIndex;


    public OscPlayer() {

        try {
            // The line buffer is SR/2 = 22050 bytes. At 2 bytes per frame that is 0.25 s of audio.
            DataLine.Info dli = new DataLine.Info(SourceDataLine.class,
                                                  af,SR/2);

            sdl = (SourceDataLine)AudioSystem.getLine(dli);
            sdl.open();
        }
        catch (LineUnavailableException e) {
            System.out.println("Can't make player: " + e);
            System.exit(-1);
        }

        frequency = 440.0F;
        // Table values of ±1 map to full 16-bit scale. Larger values are clamped when each sample
        // is made.
        ampFactor = Short.MAX_VALUE;

        playing = false;

        playThread = new OscThread(this);
        playThread.start();
    } //end public OscPlayer(...)

    public synchronized void play() {
        if (playing || playData == null) {
            return;
        }
        // Resetting the phase makes every start begin at the first table entry.
        freqPtr = 0.0F;
        phaseIndex = 0.0F;
        sdl.start();
        playThread.play();
    }

    public synchronized void stop() {

        if (!playing) {
            return;
        }
        playThread.pause();
        try {
            sdl.stop();
            // Discards audio already queued, so the sound ends at once instead of draining.
            sdl.flush();
        }
        catch (Exception e) {
            System.out.println("Stop exception: " + e);
            System.exit(-1);
        }
    } //end public synchronized void stop(...)


    public void setAmpFactor(int factor) {
        ampFactor = factor;
    }

    public int getAmpFactor() {
        return ampFactor;
    }


    public void setFrequency(float value) {
        frequency = value;
    }

    public float getFrequency() {
        return frequency;
    }


    public void setPlayData(float[] data) {
        playData = data;
    }

    private short getNextSample() {

        float[] playData = this.playData; // the table may be replaced while this sample is made
        // The step is table entries per output sample. A 512-entry table at 440 Hz advances
        // 512*440/44100 ≈ 5.108 entries per sample.
        phaseIndex += playData.length * frequency * SR_INV;

        // A loop rather than one subtraction, so steps longer than the table also wrap.
        while (phaseIndex >= playData.length) { // a shorter table may have come in
            phaseIndex -= playData.length;
        }

        float frac, interp;
        int floorIndex;
        int nextIndex;

        //linear interpolation between neighbouring table values
        floorIndex = (int)Math.floor(phaseIndex);
        // Wraps so the last entry interpolates toward the first, keeping the cycle seamless.
        nextIndex = (floorIndex + 1) % playData.length;
        frac = phaseIndex - floorIndex;
        interp = playData[floorIndex] + (playData[nextIndex]-playData[floorIndex]) * frac;

        // Clamping comes before the cast, because casting an out-of-range float to short wraps
        // instead of saturating.
        return (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, interp * ampFactor));
    }

    static class OscThread
        extends Thread {

        private final OscPlayer oscPlayer;

        OscThread(OscPlayer oscPlayer) {
            this.oscPlayer = oscPlayer;
        }

        public synchronized void play() {
            oscPlayer.playing = true;
            notify();
        }

        public synchronized void pause() {
            oscPlayer.playing = false;
        }

        public void run() {

            byte[] buffer = new byte[4096];
            int i;
            short nextSample;

            while (true) {

                try {
                    synchronized(this) {
                        // Waiting in a loop guards against spurious wakeups. play() sets the flag
                        // and then notifies.
                        while (!oscPlayer.playing) {
                            wait();
                        }
                    }

                    //put data from the buffer in the line (16-bit little-endian)
                    for (i=0;i<buffer.length;i=i+2) {
                        // Low byte first, to match the little-endian format. 4096 bytes is 2048
                        // samples, about 46 ms.
                        nextSample = oscPlayer.getNextSample();
                        buffer[i] = (byte)nextSample;
                        buffer[i+1] = (byte)(nextSample >>> 8);
                    }

                    // write blocks until the line has room, which paces this loop to the sample
                    // rate.
                    oscPlayer.sdl.write(buffer,0,buffer.length);

                }
                catch (InterruptedException e) {
                    System.out.println("Interrupted Exception: " + e);
                    continue;
                }
            } //end while
        } //end public void run(...)
    } //end static class OscThread
} //end public class OscPlayer
