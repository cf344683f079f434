// Stand-in for React Native's ReactApplication and ReactHost marker types.
package app.host

interface HostApplication

interface HostHandle
