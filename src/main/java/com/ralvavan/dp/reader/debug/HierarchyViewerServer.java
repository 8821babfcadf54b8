/*
 * Keeps a map from each registered activity's decor view to a display name, plus the decor view
 * that has the focus, and serves both over a socket bound to the loopback address. get() creates
 * the single instance and opens the socket only in a debuggable build. run() accepts connections
 * on a daemon thread and hands each client to its own daemon worker, which reads one request line,
 * answers it and closes the socket. Clients name windows by the hexadecimal identity hash of their
 * decor view, so the handles printed by LIST are the ones that window commands must send back.
 */
package com.ralvavan.dp.reader.debug;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Local server for the SDK's Hierarchy Viewer (view server protocol, port 4939): it lists the
 * windows of the activities added to it, tells which one has the focus, and hands the viewer's
 * window commands (DUMP, CAPTURE, INVALIDATE, REQUEST_LAYOUT, PROFILE) to the framework's
 * ViewDebug. It only listens in a debuggable build; otherwise the calls just keep the window list.
 */
public class HierarchyViewerServer implements Runnable
{
	/**
	 * Port bound in a debuggable build; get passes -1 otherwise, and start is then never called.
	 */
	public static final int VIEW_SERVER_DEFAULT_PORT = 4939;

	private static final String TAG = "HierarchyViewerServer";
	/**
	 * Answers to the PROTOCOL and SERVER requests, each written back as a single line.
	 */
	private static final String VALUE_PROTOCOL_VERSION = "4";
	private static final String VALUE_SERVER_VERSION = "4";

	private static final String COMMAND_PROTOCOL_VERSION = "PROTOCOL";
	private static final String COMMAND_SERVER_VERSION = "SERVER";
	private static final String COMMAND_WINDOW_MANAGER_LIST = "LIST";
	private static final String COMMAND_WINDOW_MANAGER_GET_FOCUS = "GET_FOCUS";

	/**
	 * Single instance, created under the class lock by get and never replaced afterwards.
	 */
	private static HierarchyViewerServer sServer;

	private final int _port;
	private ServerSocket _server;
	private Thread _thread;

	/**
	 * Every read or write of this map and of _focusedWindow holds the map's monitor, because the
	 * socket workers read them on their own threads while activities update them.
	 */
	private final Map<View, String> _windows = new HashMap<View, String>();
	private View _focusedWindow;

	/**
	 * Returns the server of the application, started on the first call when the application is
	 * debuggable.
	 */
	public static synchronized HierarchyViewerServer get(Context context)
	{
		// The first caller decides: its application's flags choose whether the socket is opened,
		// and later calls return the same instance whatever context they pass.
		if (sServer == null)
		{
			ApplicationInfo info = context.getApplicationInfo();
			boolean debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

			// A non-debuggable build still gets an instance, so callers can register windows
			// without checking the build; the port -1 is never bound.
			sServer = new HierarchyViewerServer(debuggable ? VIEW_SERVER_DEFAULT_PORT : -1);
			if (debuggable)
			{
				sServer.start();
			}
		}
		return sServer;
	}

	private HierarchyViewerServer(int port)
	{
		_port = port;
	}

	private void start()
	{
		try
		{
			// Backlog of 10 pending connections, bound to the loopback address only, so only
			// processes on the device can connect.
			_server = new ServerSocket(_port, 10, InetAddress.getByName("127.0.0.1"));
			_thread = new Thread(this, "Local View Server [port=" + _port + "]");
			_thread.setDaemon(true);
			_thread.start();
		}
		catch (IOException e)
		{
			Log.w(TAG, "Cannot start the view server on port " + _port + ": " + e.getMessage());
			// On failure the instance still keeps the window list; nothing listens and no thread
			// runs.
			_server = null;
		}
	}

	/* *************************************** */
	/* *************** WINDOWS *************** */
	/* *************************************** */

	public void addWindow(Activity activity)
	{
		// With a title the name is the title followed by the class name in parentheses; with a
		// null or empty title it is the class name, "/0x" and the activity's identity hash.
		String name = activity.getTitle() != null ? activity.getTitle().toString() : null;
		if (name == null || name.length() == 0)
		{
			name = activity.getClass().getCanonicalName() + "/0x" + System.identityHashCode(activity);
		}
		else
		{
			name += "(" + activity.getClass().getCanonicalName() + ")";
		}
		synchronized (_windows)
		{
			// Keyed by the decor view, so adding the same activity again replaces its name rather
			// than adding a second row.
			_windows.put(activity.getWindow().getDecorView(), name);
		}
	}

	public void removeWindow(Activity activity)
	{
		View decorView = activity.getWindow().getDecorView();
		synchronized (_windows)
		{
			_windows.remove(decorView);
			// Clears the focus when the removed window held it, so GET_FOCUS and "ffffffff"
			// commands no longer reach the removed view.
			if (_focusedWindow == decorView)
			{
				_focusedWindow = null;
			}
		}
	}

	public void setFocusedWindow(Activity activity)
	{
		synchronized (_windows)
		{
			// The latest call wins; removeWindow is the only other place that clears this field.
			_focusedWindow = activity.getWindow().getDecorView();
		}
	}

	/* *************************************** */
	/* *************** SERVER **************** */
	/* *************************************** */

	@Override
	public void run()
	{
		// Loops until the socket is closed or absent; a failed accept is logged and the loop waits
		// for the next client.
		while (_server != null && !_server.isClosed())
		{
			try
			{
				final Socket client = _server.accept();
				// One worker per connection, so a slow ViewDebug dump for one client does not hold
				// up new connections.
				Thread worker = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						handleClient(client);
					}
				});
				worker.setDaemon(true);
				worker.start();
			}
			catch (IOException e)
			{
				Log.w(TAG, "Connection error: " + e.getMessage());
			}
		}
	}

	private void handleClient(Socket client)
	{
		try
		{
			// Only the first line is read: each connection carries one request, since the socket
			// is closed in finally.
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()), 1024);
			String request = in.readLine();
			if (request == null)
			{
				return;
			}

			String command;
			String parameters;
			// Splits at the first space: "DUMP 1a2b3c ..." gives command "DUMP" and parameters
			// "1a2b3c ..."; a request with no space gets empty parameters.
			int index = request.indexOf(' ');
			if (index == -1)
			{
				command = request;
				parameters = "";
			}
			else
			{
				command = request.substring(0, index);
				parameters = request.substring(index + 1);
			}

			// Commands match without regard to case; any other word is taken as a window command
			// and handed to ViewDebug.
			if (COMMAND_PROTOCOL_VERSION.equalsIgnoreCase(command))
			{
				writeValue(client, VALUE_PROTOCOL_VERSION);
			}
			else if (COMMAND_SERVER_VERSION.equalsIgnoreCase(command))
			{
				writeValue(client, VALUE_SERVER_VERSION);
			}
			else if (COMMAND_WINDOW_MANAGER_LIST.equalsIgnoreCase(command))
			{
				listWindows(client);
			}
			else if (COMMAND_WINDOW_MANAGER_GET_FOCUS.equalsIgnoreCase(command))
			{
				getFocusedWindow(client);
			}
			else
			{
				windowCommand(client, command, parameters);
			}
		}
		catch (IOException e)
		{
			Log.w(TAG, "Connection error: " + e.getMessage());
		}
		finally
		{
			try
			{
				// Closing here ends every exchange, whichever branch answered or failed.
				client.close();
			}
			catch (IOException e)
			{
				// Nothing more to do with this client
			}
		}
	}

	private static void writeValue(Socket client, String value) throws IOException
	{
		// A new buffered writer on the socket stream; the flush is needed because the socket is
		// closed right after the answer.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()), 8 * 1024);
		out.write(value);
		out.write("\n");
		out.flush();
	}

	private void listWindows(Socket client) throws IOException
	{
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()), 8 * 1024);
		// The rows are written under the lock so the list is one consistent snapshot; the "DONE."
		// line marks the end, and is the only line when no window is registered.
		synchronized (_windows)
		{
			for (Map.Entry<View, String> entry : _windows.entrySet())
			{
				// This hex identity hash is the handle a client sends back in window commands,
				// where windowCommand matches it the same way.
				out.write(Integer.toHexString(System.identityHashCode(entry.getKey())));
				out.write(' ');
				out.append(entry.getValue());
				out.write('\n');
			}
		}
		out.write("DONE.\n");
		out.flush();
	}

	private void getFocusedWindow(Socket client) throws IOException
	{
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()), 8 * 1024);
		synchronized (_windows)
		{
			// With no focused window only an empty line is written.
			if (_focusedWindow != null)
			{
				out.write(Integer.toHexString(System.identityHashCode(_focusedWindow)));
				out.write(' ');
				out.append(_windows.get(_focusedWindow));
			}
		}
		out.write('\n');
		out.flush();
	}

	/**
	 * Parameters start with the window's hash code in hexadecimal ("ffffffff" for the focused
	 * window); the rest goes to ViewDebug with the command.
	 */
	private void windowCommand(Socket client, String command, String parameters) throws IOException
	{
		// "1a2b3c view-id" gives code "1a2b3c" and rest "view-id"; parameters with no space give
		// an empty rest.
		int index = parameters.indexOf(' ');
		String code = index == -1 ? parameters : parameters.substring(0, index);
		String rest = index == -1 ? "" : parameters.substring(index + 1);

		View window = null;
		synchronized (_windows)
		{
			// "ffffffff" stands for whichever window has the focus at the time of the request.
			if ("ffffffff".equals(code))
			{
				window = _focusedWindow;
			}
			else
			{
				// Linear search comparing each view's hex identity hash with the code; the first
				// match in the map's iteration order is used.
				for (View view : _windows.keySet())
				{
					if (Integer.toHexString(System.identityHashCode(view)).equals(code))
					{
						window = view;
						break;
					}
				}
			}
		}

		// An unknown hash, or "ffffffff" with no focused window, gets a single "FAILED" line.
		if (window == null)
		{
			writeValue(client, "FAILED");
			return;
		}

		try
		{
			// dispatchCommand is reached by reflection and made accessible; it writes its answer
			// straight to the socket's output stream.
			Method dispatch = ViewDebug.class.getDeclaredMethod("dispatchCommand", View.class, String.class, String.class, OutputStream.class);
			dispatch.setAccessible(true);
			OutputStream out = client.getOutputStream();
			dispatch.invoke(null, window, command, rest, out);
			// The "DONE" terminator follows the command's own output only while the socket's
			// output is still open.
			if (!client.isOutputShutdown())
			{
				out.write("DONE\n".getBytes("UTF-8"));
				out.flush();
			}
		}
		catch (Exception e)
		{
			// Any reflective or I/O failure is logged and answered with "FAILED".
			Log.w(TAG, "Could not send command " + command + ": " + e);
			writeValue(client, "FAILED");
		}
	}
}
