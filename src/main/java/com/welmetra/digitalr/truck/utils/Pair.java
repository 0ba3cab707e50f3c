/*
 * An immutable, serializable pair of two values whose equality and hash both accept null
 * components.
 */
package com.welmetra.digitalr.truck.utils;

import java.io.Serializable;

public class Pair<A, B> implements Serializable {
	public final A first;
	public final B second;

	public Pair(A a, B b) {
		this.first = a;
		this.second = b;
	}

	private boolean valuesEqual(Object a, Object b){
		if(a == null && b == null)
			return true;
		else if(a != null && b != null)
			return a.equals(b);
		else
			return false;
	}

	public static <A, B> Pair<A, B> create(A a, B b) {
		return new Pair<A, B>(a, b);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj instanceof Pair){
			Pair<?, ?> pair = (Pair<?, ?>) obj;            
			// Components are compared with equals, and two nulls count as equal.
			boolean firstEquals = valuesEqual(pair.first, first);
			result = firstEquals && valuesEqual(pair.second, second);
		}
		return result;
	}

	@Override
	public int hashCode() {
		int firstHash = first == null ? 0 : first.hashCode();
		int secondHash = second == null ? 0 : second.hashCode();
		// XOR gives (a, b) and (b, a) the same hash, and a pair of two equal components hashes to
		// 0.
		return firstHash ^ secondHash;
	}
}
