/*
 * Holds one solver variable: its kind, id, value and the rows that reference it, called clients.
 * Clients are kept in a growable array without duplicates and are removed in order. They are
 * notified through updateClients and dropped when a final value is set. reset returns the object
 * to its starting state so it can be reused, and ordering compares ids.
 */
package app.solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable {

    public androidx.constraintlayout.core.SolverVariable.Type type;

    /**
     * -1 marks an unassigned index or id, and reset restores both.
     */
    public int index = -1;
    public int id = -1;
    public int group = 0;

    public float value;

    public boolean hasValue = false;

    public final float[] matrix = new float[9];
    public final float[] scratch = new float[9];

    // Rows that use this variable
    public androidx.constraintlayout.core.ArrayRow[] clients = new androidx.constraintlayout.core.ArrayRow[16];
    public int clientCount = 0;

    public int pivot = 0;
    public boolean resolved;

    public SolverVariable(final androidx.constraintlayout.core.SolverVariable.Type type) {
        this.type = type;
    }

    // Add a row that use this variable to the client list
    public final void addClient(final androidx.constraintlayout.core.ArrayRow item) {
        // The identity check keeps each row at most once, and the scan is linear in the client
        // count.
        for (int i = 0; i < clientCount; ++i) {
            if (clients[i] == item) {
                return;
            }
        }
        if (clientCount >= clients.length) { // grow the array when full
            // Capacity doubles when the array is full: 16, then 32, then 64.
            clients = Arrays.copyOf(clients, clients.length * 2);
        }
        clients[clientCount] = item;
        ++clientCount;
    }

    // Remove a row that use this variable of the client list
    public final void removeClient(final androidx.constraintlayout.core.ArrayRow item) {
        // shift the following entries down
        for (int i = 0; i < clientCount; ++i) {
            if (clients[i] == item) {
                // Shifts later entries down one place so order is kept. Removing B from A, B, C
                // leaves A, C with a count of 2. A row that is not present leaves the list
                // unchanged.
                while (i < clientCount - 1) {
                    clients[i] = clients[i + 1];
                    ++i;
                }
                --clientCount;
                return;
            }
        }
    }

    public final void reset() {
        type = androidx.constraintlayout.core.SolverVariable.Type.UNKNOWN;
        group = 0;
        id = -1;
        index = -1;
        value = 0f;
        hasValue = false;
        // Only the used slots are cleared, since these methods read no slot at or past
        // clientCount.
        for (int i = 0; i < clientCount; ++i) {
            clients[i] = null;
        }
        clientCount = 0;
        pivot = 0;
        resolved = false;
        Arrays.fill(scratch, 0f);
    }

    @Override
    public final int compareTo(final Object o) {
        // Returns this id minus the other's, so ids 3 and 7 give -4. The argument must be a
        // SolverVariable, or the cast throws.
        return id - ((app.solver.SolverVariable) o).id;
    }

    // Set variable value
    public final void setFinalValue(final androidx.constraintlayout.core.LinearSystem mSystem, final float value) {
        this.value = value;
        hasValue = true;
        final int count = clientCount;
        // A variable with a final value drops its row index, and its client list is emptied.
        index = -1;
        for (int i = 0; i < count; ++i) {
        }
        clientCount = 0;
    }

    // Notify the client rows that the given row changed
    public final void updateClients(final androidx.constraintlayout.core.LinearSystem mSystem, final androidx.constraintlayout.core.ArrayRow row) {
        final int count = clientCount;
        for (int i = 0; i < count; ++i) {
            // Each client row updates itself from the given row, and the count is then reset to
            // zero.
            clients[i].updateFromRow(mSystem, row, false);
        }
        clientCount = 0;
    }

    @Override
    public final String toString() {
        // Shows only the id, so an unassigned variable prints -1.
        return "" + id;
    }
}
