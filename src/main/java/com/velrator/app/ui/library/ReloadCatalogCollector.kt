/*
 * Reloads the catalog from local data each time the flow emits.
 */
package com.velrator.app.ui.library

import kotlinx.coroutines.flow.FlowCollector

internal class ReloadCatalogCollector(
    private val viewModel: LibraryViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.reloadCatalogFromLocal()
    }
}
