// The native audio engine of MainActivity: the player, the off-line renderer and the microphone chain.
#include <jni.h>
#include <sndfile.h>
#include <atomic>
#include <cstdio>
#include <cstdlib>
#include <memory>
#include <mutex>
#include <thread>
#include "audio_device.h"
#include "effects.h"

static std::mutex mu;
static Voice voice;

static std::vector<float> readMono(const std::string& path, int& rate) {
    SF_INFO info{};
    SNDFILE* f = sf_open(path.c_str(), SFM_READ, &info);
    rate = f ? info.samplerate : 44100;
    if (!f) return {};
    std::vector<float> all(info.frames * info.channels), mono(info.frames);
    sf_readf_float(f, all.data(), info.frames);
    sf_close(f);
    for (sf_count_t i = 0; i < info.frames; i++) {
        for (int c = 0; c < info.channels; c++) mono[i] += all[i * info.channels + c] / info.channels;
    }
    return mono;
}

static SNDFILE* createWav(const std::string& path, int rate) {
    SF_INFO info{};
    info.samplerate = rate;
    info.channels = 1;
    info.format = SF_FORMAT_WAV | SF_FORMAT_PCM_16;
    return sf_open(path.c_str(), SFM_WRITE, &info);
}

struct Player {
    std::vector<float> src;
    int rate;
    size_t pos = 0;
    bool playing = false, quit = false;
    VoiceChain chain;
    Speaker speaker;
    std::thread thread;

    Player(std::vector<float> s, int r, int outRate, const std::string& speakerPath)
        : src(std::move(s)), rate(r), speaker(speakerPath, outRate) {
        chain.init(r, outRate);
        chain.set(voice);
    }

    void run() {
        std::vector<short> out;
        for (;;) {
            std::unique_lock<std::mutex> l(mu);
            if (quit) return;
            if (!playing) {
                l.unlock();
                std::this_thread::sleep_for(std::chrono::milliseconds(10));
                continue;
            }
            size_t n = std::min<size_t>(256, src.size() - pos);
            chain.put(src.data() + pos, n);
            pos += n;
            bool end = pos >= src.size();
            if (end) chain.flush();
            out.clear();
            chain.drain(out);
            if (end) {  // the end: back to the start, paused
                chain.clear();
                pos = 0;
                playing = false;
            }
            l.unlock();
            if (!out.empty()) speaker.write(out.data(), out.size());
        }
    }
};

struct Recorder {
    Mic mic;
    std::unique_ptr<Speaker> speaker;
    SNDFILE* file = nullptr;
    std::string temp, path;
    Bands bands;
    Echo echo;
    Reverb reverb;
    float gain = 1;
    std::atomic<bool> quit{false};
    std::thread thread;

    Recorder(const std::string& micPath, int rate) : mic(micPath, rate) {}

    void run() {
        float x[512];
        short y[512];
        while (!quit) {
            mic.read(x, 512);
            for (int k = 0; k < 512; k++) y[k] = clip16(gain * reverb.run(echo.run(bands.run(x[k]))));
            if (file) sf_write_short(file, y, 512);
            if (speaker) speaker->write(y, 512);
        }
    }
};

static std::unique_ptr<Player> player;
static std::unique_ptr<Recorder> recorder;

static std::string str(JNIEnv* env, jstring s) {
    const char* c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

static std::string setting(JNIEnv* env, const char* property, const char* variable) {
    jclass system = env->FindClass("java/lang/System");
    jmethodID get = env->GetStaticMethodID(system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) env->CallStaticObjectMethod(system, get, env->NewStringUTF(property));
    if (value) return str(env, value);
    const char* e = getenv(variable);
    return e ? e : "";
}

static void callBack(JNIEnv* env, jobject thiz, const char* name, int ms) {
    env->CallVoidMethod(thiz, env->GetMethodID(env->GetObjectClass(thiz), name, "(I)V"), ms);
}

static Voice makeVoice(float factor, float pitch, float echo, float reverb, float flanger, float gate, float volume,
                       float state) {
    return Voice{factor, pitch, echo, reverb, flanger, gate, volume, (int) state};
}

#define JNI(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_pelvevex_activity_MainActivity_##name

JNI(void, release)(JNIEnv*, jobject) {
    std::unique_ptr<Player> p;
    {
        std::lock_guard<std::mutex> l(mu);
        p = std::move(player);
        if (p) p->quit = true;
    }
    if (p) p->thread.join();
}

JNI(void, SuperpoweredExample)(JNIEnv* env, jobject thiz, jint samplerate, jint, jstring path, jfloat factor,
                               jfloat pitch, jfloat echo, jfloat reverb, jfloat flanger, jfloat gate, jfloat volume,
                               jfloat state) {
    Java_com_pelvevex_activity_MainActivity_release(env, thiz);
    int rate;
    std::vector<float> src = readMono(str(env, path), rate);
    int ms = (int) (src.size() * 1000 / rate);
    {
        std::lock_guard<std::mutex> l(mu);
        voice = makeVoice(factor, pitch, echo, reverb, flanger, gate, volume, state);
        player.reset(new Player(std::move(src), rate, samplerate, setting(env, "voicechanger.speaker", "VOICECHANGER_SPEAKER")));
        Player* p = player.get();
        p->thread = std::thread([p] { p->run(); });
    }
    callBack(env, thiz, "getDuration", ms);
}

JNI(void, ChangeState)(JNIEnv*, jobject, jfloat factor, jfloat pitch, jfloat echo, jfloat reverb, jfloat flanger,
                       jfloat gate, jfloat volume, jfloat state) {
    std::lock_guard<std::mutex> l(mu);
    voice = makeVoice(factor, pitch, echo, reverb, flanger, gate, volume, state);
    if (player) player->chain.set(voice);
}

JNI(void, onPlayPause)(JNIEnv*, jobject, jboolean play) {
    std::lock_guard<std::mutex> l(mu);
    if (player) player->playing = play;
}

JNI(void, onSeed)(JNIEnv*, jobject, jint ms) {
    std::lock_guard<std::mutex> l(mu);
    if (!player) return;
    player->pos = std::min(player->src.size(), (size_t) std::max(0, ms) * player->rate / 1000);
    player->chain.clear();
}

JNI(void, updateSeed)(JNIEnv* env, jobject thiz) {
    int ms;
    {
        std::lock_guard<std::mutex> l(mu);
        if (!player) return;
        ms = (int) (player->pos * 1000 / player->rate);
    }
    callBack(env, thiz, "javaDefineString", ms);
}

JNI(jshortArray, GetBuffer)(JNIEnv* env, jobject) {
    std::vector<short> peaks;
    {
        std::lock_guard<std::mutex> l(mu);
        if (player && !player->src.empty()) {
            size_t block = (player->src.size() + 2047) / 2048;
            for (size_t i = 0; i < player->src.size(); i += block) {
                float m = 0;
                for (size_t k = i; k < std::min(i + block, player->src.size()); k++) m = std::max(m, std::fabs(player->src[k]));
                peaks.push_back(clip16(m));
            }
        }
    }
    jshortArray a = env->NewShortArray(peaks.size());
    env->SetShortArrayRegion(a, 0, peaks.size(), peaks.data());
    return a;
}

JNI(void, SaveRecord)(JNIEnv* env, jobject, jstring path, jstring output) {
    int rate;
    std::vector<float> src = readMono(str(env, path), rate);
    Voice v;
    {
        std::lock_guard<std::mutex> l(mu);
        v = voice;
    }
    VoiceChain chain;
    chain.init(rate, rate);
    chain.set(v);
    chain.put(src.data(), src.size());
    chain.flush();
    std::vector<short> out;
    chain.drain(out);
    out.resize(std::min(out.size(), (size_t) (src.size() / std::max(v.factor, 0.1f))));
    SNDFILE* f = createWav(str(env, output), rate);
    sf_write_short(f, out.data(), out.size());
    sf_close(f);
}

JNI(void, StopDomain)(JNIEnv*, jobject) {
    if (!recorder) return;
    recorder->quit = true;
    recorder->thread.join();
    if (recorder->file) {
        sf_close(recorder->file);
        std::rename(recorder->temp.c_str(), (recorder->path + ".wav").c_str());
    }
    recorder.reset();
}

JNI(void, FrequencyDomain)(JNIEnv* env, jobject thiz, jint samplerate, jint, jint state, jfloat reverb, jfloat echo,
                           jfloat volume, jfloat low, jfloat mid, jfloat high, jstring path, jstring tempPath) {
    Java_com_pelvevex_activity_MainActivity_StopDomain(env, thiz);
    Recorder* r = new Recorder(setting(env, "voicechanger.mic", "VOICECHANGER_MIC"), samplerate);
    recorder.reset(r);
    r->bands.init(samplerate);
    r->bands.gl = low;
    r->bands.gm = mid;
    r->bands.gh = high;
    r->echo.init(samplerate);
    r->echo.set(echo);
    r->reverb.init(samplerate);
    r->reverb.mix = reverb;
    r->gain = std::pow(10.f, volume / 20);
    if (state == 1 || state == 2) r->speaker.reset(new Speaker(setting(env, "voicechanger.speaker", "VOICECHANGER_SPEAKER"), samplerate));
    if (state == 2 || state == 4) {
        r->temp = str(env, tempPath);
        r->path = str(env, path);
        r->file = createWav(r->temp, samplerate);
        sf_command(r->file, SFC_SET_UPDATE_HEADER_AUTO, nullptr, SF_TRUE);
    }
    r->thread = std::thread([r] { r->run(); });
}
