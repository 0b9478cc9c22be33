/*
 * An abstract EventLoopBase subclass that adds only a no-argument constructor.
 */
package app.render

import app.eventloop.EventLoopBase

abstract class BaseController : EventLoopBase {
    constructor() : super()
}
