package com.zendanor.ioffline.security;

import android.os.Process;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What the root response (security module 1) does to processes.
 */
public class CheckRootAccess {

	/** Kills the processes of that name that this app may kill (its own); true if one was. */
	public static boolean killProcess(String processName) {
		boolean killed = false;
		File[] processes = new File("/proc").listFiles();
		for (int i = 0; processes != null && i < processes.length; i++) {
			if (!processes[i].getName().matches("\\d+"))
				continue;
			try {
				String name = FileUtils.readFileToString(new File(processes[i], "cmdline"), StandardCharsets.UTF_8).trim();
				int pid = Integer.parseInt(processes[i].getName());
				if (name.equals(processName) || name.startsWith(processName + "\0")) {
					Process.killProcess(pid);
					killed = true;
				}
			} catch (IOException e) {
				// the process ended or is another user's
			}
		}
		return killed;
	}
}
