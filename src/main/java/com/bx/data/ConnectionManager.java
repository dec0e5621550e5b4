package com.bx.data;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 请求队列：每个请求在自己的工作线程上运行，同时运行的请求数有上限，
 * 一个请求完成（didComplete）后队列中的下一个开始。
 */
public class ConnectionManager {

	private static final int MAX_CONNECTIONS = 4;

	private static ConnectionManager instance;

	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private final List<Runnable> active = new ArrayList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		startNext();
	}

	public synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		startNext();
	}

	private void startNext() {
		while (!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
			Runnable next = queue.removeFirst();
			active.add(next);
			new Thread(next).start();
		}
	}
}
