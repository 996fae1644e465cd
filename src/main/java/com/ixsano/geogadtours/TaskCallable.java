/*
 * Callable base that carries an args array for a subclass's call method to pass on.
 */
package com.ixsano.geogadtours;

import java.util.concurrent.Callable;

@SuppressWarnings("rawtypes")
abstract class TaskCallable implements Callable{
	Object[] args;
}
