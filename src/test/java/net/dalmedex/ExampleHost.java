package net.dalmedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.example.IceRenderExampleClient;
import net.dalmedex.finalrender.FinalRenderCallback;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.finalrender.FinalRenderTest;

/**
 * The tests' host is the example host, started as its main() starts it; and the ways the tests
 * wait for, find and answer what IceRender shows.
 */
public final class ExampleHost {

	public static final List<Map<String, Object>> finished = Collections.synchronizedList(new ArrayList<Map<String, Object>>( ));
	public static final IceRenderExampleClient HOST = start( );

	private static IceRenderExampleClient start() {
		IceRenderExampleClient host = new IceRenderExampleClient( );
		IceRender.iceRenderClient = host;
		FinalRenderOptions.initializePropertiesFiles( );
		IceRender.addIceRenderListener((event, data) -> {
			if (event == FinalRenderCallback.EVENT.RENDER_FINISHED)
				finished.add(data);
		});
		return host;
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis( ) + 60000;
		while (!condition.getAsBoolean( )) {
			if (System.currentTimeMillis( ) > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T> T onEdt(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<T>( );
		try {
			SwingUtilities.invokeAndWait(( ) -> {
				try {
					result.set(c.call( ));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return result.get( );
	}

	public static void onEdt(Runnable r) {
		onEdt(( ) -> { r.run( ); return null; });
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>)owner : owner.getClass( );
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T)f.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass( );
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The showing button with this text, in any window; null if there is none */
	public static AbstractButton button(String text) {
		for (Window w : Window.getWindows( ))
			if (w.isShowing( )) {
				AbstractButton b = find(w, text);
				if (b != null)
					return b;
			}
		return null;
	}

	private static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents( )) {
			if (child instanceof AbstractButton && child.isShowing( ) && text.equals(((AbstractButton)child).getText( )))
				return (AbstractButton)child;
			if (child instanceof Container) {
				AbstractButton b = find((Container)child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Waits for the button to show, then clicks it */
	public static void click(String text) {
		waitFor("button " + text, ( ) -> button(text) != null);
		onEdt(( ) -> button(text).doClick( ));
	}

	/** A file chooser that picks the given file as a user would, without showing */
	@SuppressWarnings("serial")
	public static IceFileChooser picking(File file) {
		return new IceFileChooser( ) {
			@Override
			public int showDialog(Component parent, String approveButtonText) {
				setSelectedFile(file);
				return APPROVE_OPTION;
			}
		};
	}

	/** Renders as the host does, and waits until the render window is open */
	public static void render(boolean animation, int frames, FinalRenderOptions.RenderStylesEnum style) {
		int before = finished.size( );
		IceRender.executeFinalRenderThread(animation, 0, frames - 1, style);
		waitFor("the render", ( ) -> finished.size( ) >= before + frames && !renderBusy( ));
	}

	public static boolean renderBusy() {
		return (Boolean)field(FinalRenderPipe.class, "busyProcessing");
	}

	/** The renderer's numbers of the open render windows */
	public static List<Integer> windows() {
		List<Integer> numbers = new ArrayList<Integer>( );
		List<?> pipes = field(FinalRenderPipe.class, "list");
		synchronized (pipes) {
			for (Object pipe : pipes)
				numbers.add(((FinalRenderTest)field(pipe, "frTest")).which_win);
		}
		return numbers;
	}

	/** Sends on the renderer's window pipe, as its render windows do */
	public static void sendFromRenderWindow(byte[] message) throws Exception {
		try (FileOutputStream out = new FileOutputStream("\\\\.\\pipe\\irndr_toj036")) {
			out.write(message);
		}
	}
}
