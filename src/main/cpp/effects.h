// The voice and karaoke effect chains: SoundTouch does tempo, pitch and rate; reverb, echo, flanger, gate,
// equaliser and gain are own code.
#pragma once
#include <SoundTouch.h>
#include <algorithm>
#include <cmath>
#include <vector>

struct Voice {
    float factor = 1, pitch = 0, echo = 0, reverb = 0, flanger = 0, gate = 0, volume = 1;
    int state = 0;
};

inline short clip16(float x) { return (short) std::lrint(std::max(-1.f, std::min(1.f, x)) * 32767); }

struct Reverb {  // Schroeder: four damped combs and two allpasses
    std::vector<float> comb[4], all[2];
    size_t ci[4] = {}, ai[2] = {};
    float damp[4] = {}, mix = 0;
    void init(int rate) {
        static const int cd[4] = {1116, 1188, 1277, 1356}, ad[2] = {556, 441};
        for (int k = 0; k < 4; k++) comb[k].assign(cd[k] * rate / 44100, 0);
        for (int k = 0; k < 2; k++) all[k].assign(ad[k] * rate / 44100, 0);
    }
    float run(float x) {
        if (mix <= 0) return x;
        float w = 0;
        for (int k = 0; k < 4; k++) {
            float& s = comb[k][ci[k]];
            w += s;
            damp[k] = s * 0.8f + damp[k] * 0.2f;
            s = x * 0.15f + damp[k] * 0.84f;
            ci[k] = (ci[k] + 1) % comb[k].size();
        }
        w *= 0.75f;
        for (int k = 0; k < 2; k++) {
            float& s = all[k][ai[k]];
            float o = s - w;
            s = w + s * 0.5f;
            w = o;
            ai[k] = (ai[k] + 1) % all[k].size();
        }
        return x * (1 - mix) + w * mix;
    }
};

struct Echo {  // 250 ms feedback delay
    std::vector<float> buf;
    size_t i = 0;
    float mix = 0, fb = 0;
    void init(int rate) { buf.assign(rate / 4, 0); }
    void set(float v) { mix = std::min(v, 1.f) * 0.5f; fb = std::min(v * 0.3f, 0.8f); }
    float run(float x) {
        if (mix <= 0) return x;
        float d = buf[i];
        buf[i] = x + d * fb;
        i = (i + 1) % buf.size();
        return x + d * mix;
    }
};

struct Flanger {  // 0.1-5 ms delay swept by a 0.3 Hz LFO
    std::vector<float> buf;
    size_t i = 0;
    double phase = 0;
    float rate = 0, mix = 0, fb = 0;
    void init(int r) { rate = r; buf.assign(r / 100, 0); }
    void set(float v) { mix = std::min(v, 1.f) * 0.7f; fb = std::min(std::max((v - 1) * 0.12f, 0.f), 0.6f); }
    float run(float x) {
        if (mix <= 0) return x;
        float p = i + buf.size() - (0.1f + 4.9f * (0.5f + 0.5f * (float) std::sin(phase))) * rate / 1000;
        phase += 2 * M_PI * 0.3 / rate;
        size_t k = (size_t) p;
        float d = buf[k % buf.size()] + (buf[(k + 1) % buf.size()] - buf[k % buf.size()]) * (p - k);
        buf[i] = x + d * fb;
        i = (i + 1) % buf.size();
        return (x + d * mix) / (1 + mix);
    }
};

struct Gate {  // silences what is below the threshold (20 ms release envelope)
    float env = 0, release = 0, thr = 0;
    void init(int rate) { release = std::exp(-1.f / (0.02f * rate)); }
    float run(float x) {
        if (thr <= 0) return x;
        env = std::max(std::fabs(x), env * release);
        return env < thr ? 0 : x;
    }
};

struct Bands {  // three-band split at 250 Hz and 4 kHz
    float lo = 0, hi = 0, a1 = 0, a2 = 0, gl = 1, gm = 1, gh = 1;
    void init(int rate) { a1 = 1 - std::exp(-2 * M_PI * 250 / rate); a2 = 1 - std::exp(-2 * M_PI * 4000 / rate); }
    float run(float x) {
        lo += a1 * (x - lo);
        hi += a2 * (x - hi);
        return gl * lo + gm * (hi - lo) + gh * (x - hi);
    }
};

class VoiceChain {
    soundtouch::SoundTouch st;
    Gate gate;
    Flanger flanger;
    Echo echo;
    Reverb reverb;
    float volume = 1;
public:
    void init(int inRate, int outRate) {
        st.setSampleRate(inRate);
        st.setChannels(1);
        st.setRate((double) inRate / outRate);
        gate.init(outRate);
        flanger.init(outRate);
        echo.init(outRate);
        reverb.init(outRate);
    }
    void set(const Voice& v) {
        bool fx = v.state >= 16 && v.state <= 19;  // echo, flanger and gate act only for their voices and the custom one
        st.setTempo(std::max(v.factor, 0.1f));
        st.setPitchSemiTones(v.pitch);
        gate.thr = fx ? v.gate * 0.02f : 0;
        flanger.set(fx ? v.flanger : 0);
        echo.set(fx ? v.echo : 0);
        reverb.mix = v.reverb;
        volume = v.volume;
    }
    void put(const float* x, size_t n) { st.putSamples(x, n); }
    void flush() { st.flush(); }
    void clear() { st.clear(); }
    void drain(std::vector<short>& out) {
        float b[1024];
        while (unsigned n = st.receiveSamples(b, 1024)) {
            for (unsigned k = 0; k < n; k++) out.push_back(clip16(volume * reverb.run(echo.run(flanger.run(gate.run(b[k]))))));
        }
    }
};
