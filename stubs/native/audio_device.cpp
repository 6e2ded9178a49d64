// Stand-in for the phone's audio device (speaker and microphone): see audio_device.h.
#include "audio_device.h"
#include <mutex>
#include <thread>
#include <sndfile.h>

using namespace std::chrono;

void Pace::wait(int n) {
    auto due = t0 + microseconds(frames * 1000000 / rate);
    auto now = steady_clock::now();
    if (now > due + milliseconds(100)) t0 += now - due;  // the stream was idle: start again from now
    frames += n;
    std::this_thread::sleep_until(t0 + microseconds(frames * 1000000 / rate));
}

// One speaker file for all open streams: created (truncated) when the first opens, closed when the last closes.
static std::mutex mu;
static SNDFILE* file;
static int users;

Speaker::Speaker(const std::string& path, int rate) : pace{rate} {
    std::lock_guard<std::mutex> l(mu);
    if (users++ == 0 && !path.empty()) {
        SF_INFO info{};
        info.samplerate = rate;
        info.channels = 1;
        info.format = SF_FORMAT_WAV | SF_FORMAT_PCM_16;
        file = sf_open(path.c_str(), SFM_WRITE, &info);
        if (file) sf_command(file, SFC_SET_UPDATE_HEADER_AUTO, nullptr, SF_TRUE);
    }
}

Speaker::~Speaker() {
    std::lock_guard<std::mutex> l(mu);
    if (--users == 0 && file) {
        sf_close(file);
        file = nullptr;
    }
}

void Speaker::write(const short* s, int n) {
    {
        std::lock_guard<std::mutex> l(mu);
        if (file) sf_write_short(file, s, n);
    }
    pace.wait(n);
}

Mic::Mic(const std::string& path, int rate) : pace{rate} {
    SF_INFO info{};
    SNDFILE* f = path.empty() ? nullptr : sf_open(path.c_str(), SFM_READ, &info);
    if (!f) return;
    std::vector<float> all(info.frames * info.channels), mono(info.frames + 1);
    sf_readf_float(f, all.data(), info.frames);
    sf_close(f);
    for (sf_count_t i = 0; i < info.frames; i++) {
        for (int c = 0; c < info.channels; c++) mono[i] += all[i * info.channels + c] / info.channels;
    }
    data.resize(info.frames * (double) rate / info.samplerate);
    for (size_t i = 0; i < data.size(); i++) {  // linear interpolation to the requested rate
        double p = i * (double) info.samplerate / rate;
        size_t k = (size_t) p;
        data[i] = mono[k] + (mono[k + 1] - mono[k]) * (float) (p - k);
    }
}

void Mic::read(float* out, int n) {
    for (int i = 0; i < n; i++) out[i] = pos < data.size() ? data[pos++] : 0;
    pace.wait(n);
}
