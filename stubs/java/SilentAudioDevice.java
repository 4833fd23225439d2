/*
 * Offers one Java Sound mixer whose source lines accept sample data and drop it after waiting its
 * playing time.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the phone's sound device on a machine without one: a Java Sound mixer whose output
 * line takes the samples at playback speed and discards them. MicroEmulator plays MIDI through
 * Java Sound's synthesizer, which needs such a line; with it the game's music players open and run
 * silently. Registered in META-INF/services, on the test and run classpath only.
 */
public final class SilentAudioDevice extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "Discards all sound", "1") { };

    private static final Mixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException("not this device: " + info);
        }
        return MIXER;
    }

    static class BaseLine implements Line {
        private final Line.Info info;
        boolean open;

        BaseLine(Line.Info info) {
            this.info = info;
        }

        public Line.Info getLineInfo() {
            return info;
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type type) {
            return false;
        }

        public Control getControl(Control.Type type) {
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners are dropped and never told of open, close, start or stop, unlike a real Line,
         * which sends them such events.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static final class SilentMixer extends BaseLine implements Mixer {
        private static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class,
                new AudioFormat[] {new AudioFormat(44100, 16, 2, true, false)}, 512, AudioSystem.NOT_SPECIFIED);

        SilentMixer() {
            super(new Line.Info(Mixer.class));
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {LINE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return LINE.matches(info);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("unsupported line: " + info);
            }
            return new SilentLine();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    static final class SilentLine extends BaseLine implements SourceDataLine {
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private int bufferSize = 4096;
        private long frames;
        private boolean running;

        SilentLine() {
            super(SilentMixer.LINE);
        }

        /**
         * Any format is taken here, where a real SourceDataLine throws IllegalArgumentException
         * for a format it does not support.
         */
        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            if (bufferSize > 0) {
                this.bufferSize = bufferSize;
            }
            open = true;
        }

        public void open(AudioFormat format) {
            open(format, bufferSize);
        }

        // Waits as long as the samples would take to play, then drops them.
        public int write(byte[] data, int offset, int length) {
            // Unlike SourceDataLine, a length that is not whole frames is not rejected, and its
            // leftover bytes still count as written.
            int count = length / format.getFrameSize();
            frames += count;
            try {
                Thread.sleep((long) (count * 1000L / format.getFrameRate()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return length;
        }

        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * A real line gives only its free buffer space here, while this stub always gives the
         * whole buffer.
         */
        public int available() {
            return bufferSize;
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return (long) (frames * 1000000L / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
