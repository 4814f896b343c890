/*
 * Axis client stub for the restart SOAP service. A static table holds one rpc/encoded descriptor
 * for each of the three operations, and each public method hands its arguments to _invoke together
 * with the index of its descriptor. _invoke requires an endpoint, which only the URL constructor
 * sets. It builds a Call through createCall, which registers the two bean mappings on the first
 * call only, then sends the request and converts the reply to the operation's return class. The
 * indices used by the public methods must match the order of the _operations array.
 */
package it.eng.spagosoa.smx.components.restart.client;

/**
 * Axis stub of the RestartService port: rpc/encoded calls in the namespace of the service.
 */
public class RestartServiceSoapBindingStub extends org.apache.axis.client.Stub implements it.eng.spagosoa.smx.components.restart.client.RestartService {
    /**
     * Namespace of the operation names, the return types and the two bean types; parameter and
     * return element names use the empty namespace instead.
     */
    private static final java.lang.String NS = "urn:it:eng:spagic:restart";

    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // Indices 0, 1 and 2 are the ones passed to _invoke by restartMultipleInstances,
        // restartSingleInstance and restartMultipleMessages. Reordering this array without
        // changing those indices would send the wrong operation.
        _operations = new org.apache.axis.description.OperationDesc[3];
        _operations[0] = _operation("restartMultipleInstances", "ArrayOfRestartResult", it.eng.spagosoa.smx.components.restart.client.RestartResult[].class,
            new java.lang.String[] {"idInstanceSA"}, new java.lang.String[] {"ArrayOf_xsd_long"}, new java.lang.Class[] {long[].class});
        // The null type marks the primitive long id, which _operation maps to xsd long rather than
        // to a type name in NS.
        _operations[1] = _operation("restartSingleInstance", "RestartResult", it.eng.spagosoa.smx.components.restart.client.RestartResult.class,
            new java.lang.String[] {"idInstanceSA", "modifiedMessages"}, new java.lang.String[] {null, "ArrayOfModifiedMessage"}, new java.lang.Class[] {long.class, it.eng.spagosoa.smx.components.restart.client.ModifiedMessage[].class});
        _operations[2] = _operation("restartMultipleMessages", "ArrayOfRestartResult", it.eng.spagosoa.smx.components.restart.client.RestartResult[].class,
            new java.lang.String[] {"modifiedMessages"}, new java.lang.String[] {"ArrayOfModifiedMessage"}, new java.lang.Class[] {it.eng.spagosoa.smx.components.restart.client.ModifiedMessage[].class});
    }

    /**
     * Builds one descriptor. Each parameter becomes an IN parameter named in the empty namespace,
     * typed as the given name in NS, or as xsd long when that name is null. The three parameter
     * arrays are read at the same index, so a shorter types or classes array throws
     * ArrayIndexOutOfBoundsException. The return element is the operation name plus "Return", for
     * example restartSingleInstanceReturn.
     */
    private static org.apache.axis.description.OperationDesc _operation(java.lang.String name, java.lang.String returnType, java.lang.Class returnClass,
            java.lang.String[] paramNames, java.lang.String[] paramTypes, java.lang.Class[] paramClasses) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(name);
        for (int i = 0; i < paramNames.length; i++) {
            javax.xml.namespace.QName type = paramTypes[i] == null ? org.apache.axis.Constants.XSD_LONG : new javax.xml.namespace.QName(NS, paramTypes[i]);
            oper.addParameter(new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", paramNames[i]), org.apache.axis.description.ParameterDesc.IN, type, paramClasses[i], false, false));
        }
        oper.setReturnType(new javax.xml.namespace.QName(NS, returnType));
        oper.setReturnClass(returnClass);
        oper.setReturnQName(new javax.xml.namespace.QName("", name + "Return"));
        oper.setStyle(org.apache.axis.constants.Style.RPC);
        oper.setUse(org.apache.axis.constants.Use.ENCODED);
        return oper;
    }

    /**
     * Passes a null service, so a new Axis Service is created. No endpoint is cached here, so
     * _invoke throws NoEndPointException for a stub built this way.
     */
    public RestartServiceSoapBindingStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    /**
     * this(service) must come first, as Java requires; the endpoint stored afterwards is the one
     * _invoke checks and createCall targets.
     */
    public RestartServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         super.cachedEndpoint = endpointURL;
    }

    /**
     * Uses a new Axis Service when none is given. A given service is cast to the Axis Service
     * class to set the type mapping version, so any other implementation throws
     * ClassCastException.
     */
    public RestartServiceSoapBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
    }

    /**
     * Creates a new Call for every invocation and copies the cached endpoint and port onto it. The
     * bean mappings are registered only while firstCall() of the Axis Stub base reports true. The
     * synchronized block keeps two threads from both running that first-call branch.
     */
    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            synchronized (this) {
                if (firstCall()) {
                    // must set encoding style before registering serializers
                    _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
                    _call.registerTypeMapping(it.eng.spagosoa.smx.components.restart.client.RestartResult.class, new javax.xml.namespace.QName(NS, "RestartResult"),
                        org.apache.axis.encoding.ser.BeanSerializerFactory.class, org.apache.axis.encoding.ser.BeanDeserializerFactory.class, false);
                    _call.registerTypeMapping(it.eng.spagosoa.smx.components.restart.client.ModifiedMessage.class, new javax.xml.namespace.QName(NS, "ModifiedMessage"),
                        org.apache.axis.encoding.ser.BeanSerializerFactory.class, org.apache.axis.encoding.ser.BeanDeserializerFactory.class, false);
                }
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            // Any failure while building the Call, runtime exceptions included, comes back as an
            // AxisFault, which is the RemoteException the signature allows.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Fails first with NoEndPointException when no endpoint is cached. It then sets the
     * descriptor, SOAP 1.1, an empty SOAPAction and the operation QName in NS before invoking. A
     * RemoteException returned as the reply value is rethrown. Any other reply is converted by
     * JavaUtils.convert to the descriptor's return class, so an encoded array reply becomes the
     * RestartResult[] that the callers cast to.
     */
    private java.lang.Object _invoke(int operation, java.lang.Object[] args) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[operation]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName(NS, _operations[operation].getName()));

        setRequestHeaders(_call);
        setAttachments(_call);
        java.lang.Object _resp = _call.invoke(args);
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        extractAttachments(_call);
        return org.apache.axis.utils.JavaUtils.convert(_resp, _operations[operation].getReturnClass());
    }

    public it.eng.spagosoa.smx.components.restart.client.RestartResult[] restartMultipleInstances(long[] idInstanceSA) throws java.rmi.RemoteException {
        return (it.eng.spagosoa.smx.components.restart.client.RestartResult[]) _invoke(0, new java.lang.Object[] {idInstanceSA});
    }

    public it.eng.spagosoa.smx.components.restart.client.RestartResult restartSingleInstance(long idInstanceSA, it.eng.spagosoa.smx.components.restart.client.ModifiedMessage[] modifiedMessages) throws java.rmi.RemoteException {
        // The primitive id is boxed because invoke takes an Object array; the descriptor still
        // declares it as xsd long.
        return (it.eng.spagosoa.smx.components.restart.client.RestartResult) _invoke(1, new java.lang.Object[] {java.lang.Long.valueOf(idInstanceSA), modifiedMessages});
    }

    public it.eng.spagosoa.smx.components.restart.client.RestartResult[] restartMultipleMessages(it.eng.spagosoa.smx.components.restart.client.ModifiedMessage[] modifiedMessages) throws java.rmi.RemoteException {
        return (it.eng.spagosoa.smx.components.restart.client.RestartResult[]) _invoke(2, new java.lang.Object[] {modifiedMessages});
    }

}
