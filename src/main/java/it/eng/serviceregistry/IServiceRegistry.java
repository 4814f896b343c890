/*
 * Declares the operations a registry implementation offers, in terms of the JAXR infomodel types
 * Organization, Service, ServiceBinding and ClassificationScheme. Several lookups come in pairs
 * that take either a name or the object itself, as with the two getServicesClassifiedByTaxonomy
 * methods and the two service lookups. Every method but initRegistry and finalizeRegistry declares
 * ServiceRegistryException, so callers of the rest must handle that checked exception.
 */
package it.eng.serviceregistry;

import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

/**
 * Service registry: organizations, services and bindings in a UDDI registry, and classification
 * schemes (taxonomies) kept in the metadb.
 */
public interface IServiceRegistry {

	/**
	 * Returns an array for the name, where getOrganizationByName returns a single Organization;
	 * what either does with no match or several is up to the implementation.
	 */
	Organization[] getOrganizationsByName(String organizationName) throws ServiceRegistryException;

	Organization getOrganizationByName(String organizationName) throws ServiceRegistryException;

	void deleteOrganization(Organization organization) throws ServiceRegistryException;

	/**
	 * Takes the owning organization as well as the service, so a caller needs both to delete one.
	 */
	void deleteService(Organization organization, Service service) throws ServiceRegistryException;

	/**
	 * Takes the scheme object; the overload further down takes the scheme's name and returns the
	 * same list type.
	 */
	List<Service> getServicesClassifiedByTaxonomy(ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	List<Service> getServicesForOrganizations(Organization organization)
			throws ServiceRegistryException;

	Organization publishOrganization(Organization organization) throws ServiceRegistryException;

	/**
	 * Takes the bindings as a separate list beside the service and the organization, and returns a
	 * Service.
	 */
	Service publishService(Organization organization, Service service,
			List<ServiceBinding> serviceBindings) throws ServiceRegistryException;

	ServiceBinding setWsdlLocation(String serviceName, ServiceBinding binding, String wsdlLocation)
			throws ServiceRegistryException;

	Organization newOrganization(String organizationName, String organizationDescription)
			throws ServiceRegistryException;

	Service newService(String serviceName, String serviceDescription)
			throws ServiceRegistryException;

	ServiceBinding newServiceBinding(String serviceName, String serviceBindingLocation)
			throws ServiceRegistryException;

	void addValueToClassificationScheme(ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	void deleteClassificationScheme(ClassificationScheme classificationScheme)
			throws ServiceRegistryException;

	ClassificationScheme newClassificationScheme(String cSchemeName, String cSchemeDescription)
			throws ServiceRegistryException;

	ClassificationScheme publishClassificationScheme(ClassificationScheme classificationScheme)
			throws ServiceRegistryException;

	void removeAllValuesFromClassificationScheme(ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	void removeValueFromClassificationScheme(ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	/**
	 * Looks a scheme up by name; getClassificationSchemeValues also starts from a name and returns
	 * the values as strings.
	 */
	ClassificationScheme getClassificationSchemeByName(String cSchemeName)
			throws ServiceRegistryException;

	Service getServiceByOrganizationNameAndServiceName(String organizationName, String serviceName)
			throws ServiceRegistryException;

	/**
	 * Same lookup as the method above, with the Organization object in place of its name.
	 */
	Service getServiceByOrganizationAndServiceName(Organization org, String serviceName)
			throws ServiceRegistryException;

	void classifyServiceByTaxonomy(Service service, ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	void removeAllClassificationForService(Service service) throws ServiceRegistryException;

	void removeAllClassificationForServiceByClassification(ClassificationScheme cScheme,
			Service service) throws ServiceRegistryException;

	List<ClassificationScheme> getAllClassificationScheme() throws ServiceRegistryException;

	List<Organization> getAllOrganizations() throws ServiceRegistryException;

	List<String> getClassificationSchemeValues(String classificationSchemeName)
			throws ServiceRegistryException;

	List<Service> getServicesClassifiedByTaxonomy(String classificationSchemeName,
			String classificationValue) throws ServiceRegistryException;

	/**
	 * Needs both organization and service, and answers the classifications as strings rather than
	 * infomodel objects.
	 */
	List<String> getAllClassificationsForService(Organization organization, Service service)
			throws ServiceRegistryException;

	/**
	 * Neither this nor initRegistry declares a checked exception, so implementations cannot report
	 * failures here through ServiceRegistryException.
	 */
	void finalizeRegistry();

	void initRegistry();
}
