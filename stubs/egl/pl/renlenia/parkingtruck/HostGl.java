// Test-only stand-in for the device's OpenGL ES, which the host under Robolectric lacks (libGDX's
// AndroidGL20 there can't compile a shader): handed to AndroidGraphics.setGL20 before the surface.
package pl.renlenia.parkingtruck;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL for the host, which has none: GL10 names itself OpenGL ES 2.0, GL20 hands out object ids,
 * reports every shader compiled and linked, and draws nothing.
 */
public final class HostGl {

	public static final GL10 GL10 = make(GL10.class);
	public static final GL20 GL20 = make(GL20.class);

	private HostGl() {
	}

	private static <T> T make(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(HostGl.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().startsWith("glGet") && args != null) {
				for (Object arg : args) {
					if (arg instanceof IntBuffer) ((IntBuffer) arg).put(0, 1);
				}
			}
			Class<?> result = method.getReturnType();
			if (result == String.class) return method.getName().equals("glGetString") ? "OpenGL ES 2.0" : "";
			if (result == int.class) return 1;
			// Every call that returns a boolean, such as glIsEnabled, gives false here, unlike
			// real OpenGL ES, which reports the actual state.
			if (result == boolean.class) return false;
			if (result == float.class) return 0f;
			return null;
		}));
	}
}
