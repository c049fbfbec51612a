/*
 * Another FilteredImpl subclass in its own package, exported as includeImpl; the register test
 * expects only other closed for it.
 */
package org.springframework.service.annotation.register.include;

import org.springframework.service.annotation.register.filtered.Api;
import org.springframework.service.annotation.register.filtered.FilteredImpl;

public class IncludeImpl extends FilteredImpl implements Api
{
}
