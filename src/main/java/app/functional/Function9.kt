/*
 * Marks a function type over nine parameter types without declaring any invoke operator.
 */
package app.functional

interface Function9<P1, P2, P3, P4, P5, P6, P7, P8, P9, out R>: Function<R>
