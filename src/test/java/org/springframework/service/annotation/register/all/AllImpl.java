/*
 * Reuses FilteredImpl's empty methods as a separate class for the allImpl export case.
 */
package org.springframework.service.annotation.register.all;

import org.springframework.service.annotation.register.filtered.Api;
import org.springframework.service.annotation.register.filtered.FilteredImpl;

public class AllImpl extends FilteredImpl implements Api
{
}
