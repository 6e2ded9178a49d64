// Stand-in for the phone's audio device (speaker and microphone), which these machines lack.
// Speaker: takes what the streams play, at the pace of the sample rate, and writes it to a mono 16-bit WAV file
// (setting voicechanger.speaker / VOICECHANGER_SPEAKER), or drops it when no file is set.
// Microphone: gives, at the same pace, the samples of a WAV file (setting voicechanger.mic / VOICECHANGER_MIC),
// converted to the requested rate and to mono, then silence; only silence when no file is set.
#pragma once
#include <chrono>
#include <string>
#include <vector>

struct Pace {
    int rate;
    std::chrono::steady_clock::time_point t0 = std::chrono::steady_clock::now();
    long long frames = 0;
    void wait(int n);
};

class Speaker {
    Pace pace;
public:
    Speaker(const std::string& path, int rate);
    ~Speaker();
    void write(const short* s, int n);
};

class Mic {
    Pace pace;
    std::vector<float> data;
    size_t pos = 0;
public:
    Mic(const std::string& path, int rate);
    void read(float* out, int n);
};
