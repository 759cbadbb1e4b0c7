/*
 * Supplies one mixer whose lines can only be source data lines. Written audio is discarded after
 * sleeping for its play time, and other line methods return false, zero or null.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

// Stand-in for a sound card, for the tests only: its one mixer hands out output lines
// that drop what is written to them, at the pace at which it would play.
public final class SilentMixerProvider extends MixerProvider {
	private static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "plays nothing", "1") {
	};
	
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}
	
	public Mixer getMixer(Mixer.Info info) {
		return (Mixer)device(Mixer.class);
	}
	
	private static Object device(Class<?> type) {
		return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class<?>[] { type }, new Device());
	}
	
	private static final class Device implements InvocationHandler {
		private AudioFormat format;
		
		public Object invoke(Object proxy, Method method, Object[] args) throws InterruptedException {
			String name = method.getName();
			if (name.equals("getMixerInfo")) return INFO;
			if (name.equals("isLineSupported")) return ((Line.Info)args[0]).getLineClass() == SourceDataLine.class;
			if (name.equals("getLine")) return device(SourceDataLine.class);
			if (name.equals("equals")) return proxy == args[0];
			if (name.equals("open") && args != null) format = (AudioFormat)args[0];
			if (name.equals("getFormat")) return format;
			if (name.equals("write")) {
				Thread.sleep((Integer)args[2] * 1000L / format.getFrameSize() / (long)format.getFrameRate());
				return args[2];
			}
			Class<?> type = method.getReturnType();
			if (type == boolean.class) return false;
			if (type == int.class) return 0;
			if (type == long.class) return 0L;
			if (type == float.class) return 0f;
			return null;
		}
	}
}
