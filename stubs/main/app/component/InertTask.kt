// Stand-in for a component task with no work: the code only casts to it.
package app.component

class InertTask
