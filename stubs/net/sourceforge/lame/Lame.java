// Stand-in for the LAME JNI library, whose native part is not to be had here. The encoding is
// handed on to jump3r, LAME's port to Java.
package net.sourceforge.lame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

public class Lame {
    private static de.sciss.jump3r.mp3.Lame lame;
    private static LameGlobalFlags flags;

    /**
     * mode is the MPEG channel mode (0 stereo, 1 joint stereo, 2 dual channel, 3 mono), bitrate is
     * in kbit/s, and compressionRatio sets the bitrate instead when bitrate is 0. quality runs
     * from 0 (best) to 9, and lowpassKHz 0 lets the encoder choose its low-pass filter.
     */
    public static void initializeEncoder(int inSampleRate, int numChannels, int outSampleRate, int mode,
            int bitrate, float compressionRatio, int quality, float lowpassKHz) {
        lame = new de.sciss.jump3r.mp3.Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        flags = lame.lame_init();
        flags.in_samplerate = inSampleRate;
        flags.num_channels = numChannels;
        flags.out_samplerate = outSampleRate;
        flags.mode = MPEGMode.values()[mode];
        flags.brate = bitrate;
        flags.compression_ratio = compressionRatio;
        flags.quality = quality;
        flags.lowpassfreq = Math.round(lowpassKHz * 1000);
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        lame.lame_init_params(flags);
    }

    /**
     * Encodes the samples and flushes the encoder, so the bytes written to mp3buf are whole frames
     * that end the stream. Returns their count, or a negative number when mp3buf is too small.
     */
    public static int encodeBuffer(short[] left, short[] right, int samples, byte[] mp3buf, int size) {
        int[] l = new int[samples];
        int[] r = new int[samples];
        for (int i = 0; i < samples; i++) {
            l[i] = left[i] << 16;
            r[i] = right[i] << 16;
        }
        int written = lame.lame_encode_buffer_int(flags, l, r, samples, mp3buf, 0, size);
        if (written < 0) {
            return written;
        }
        int flushed = lame.lame_encode_flush(flags, mp3buf, written, size - written);
        return flushed < 0 ? flushed : written + flushed;
    }

    public static void closeEncoder() {
        lame.lame_close(flags);
    }
}
