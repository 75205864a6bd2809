/*
 * Remote face of a center: takes remote registrations and incoming remote events.
 */
package ru.sydatro.event;

public interface IRemoteCenter extends IRemoteBroadcaster, IRemoteListener {

}
